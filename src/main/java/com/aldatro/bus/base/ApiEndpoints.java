/*
 * Holds the method-name strings that request code places under the "api" parameter to choose a
 * remote call, such as "trends.list" or "user.loginwithphone". Request builders read these fields
 * directly, as UserAuthDao does for its login and verify-code calls. When the class is first
 * loaded, its static block builds a map from four of these names to 0 and passes it to
 * NumberUtils.register. That registration therefore happens once per class load, before any field
 * is read from outside.
 */
package com.aldatro.bus.base;

import com.evvenix.utils.NumberUtils;

import java.util.HashMap;
import java.util.Map;

public class ApiEndpoints
{
    /**
     * Names the parameter under which the method strings are sent; the DAOs write the literal
     * "api" rather than reading this field.
     */
    public static final String API_ROOT="api";
    /**
     * Most names are non-final statics, so they can be reassigned at run time and every later
     * lookup sees the new value, but the static block below uses the values current at class load.
     */
    public static String trendsList = "trends.list";
    public static String trendsListByIds = "trends.listbyids";
    public static String addTrends = "trends.add";
    public static String userTrendsList = "user.trendslist";

    public static String favList = "userfav.list";

    public static String trendsListForAudit = "trends.listforaudit";
    public static String USER_DYNAMIC_LIST = "trends.allfocuslist";
    public static String deleteTrends = "trends.delete";

    public static String addFavorite = "userfav.add";
    public static String deleteFavorite = "userfav.delete";


    public static String dislikeTrends = "trends.dislike";

    public static String trendsPostChildList = "trendspost.childlist";

    public static String notificationList = "notification.list";
    public static String unreadNotifications = "notification.getunread";

    public static String loginWithPhone = "user.loginwithphone";
    public static String getVerifyCode = "user.getverifycode";
    public static String loginWithThird = "user.loginwiththird";
    public static String genHuajiaoToken = "third.genhuajiaotoken";
    public static String getUserInfo = "user.getuserinfo";
    public static String userUgcList = "user.userugc";
    public static String subscribedAlbumList = "album.subscribelist";
    public static String userAlbumList = "album.userlist";
    public static String listAllAlbums = "album.listall";
    public static String userFollowsFans = "user.followsfans";
    public static String getOtherUserInfo = "user.getotheruserinfo";

    public static final String FOLLOW_USER="user.follow";

    public static final String MY_POST = "user.mypost";

    public static final String UPDATE_USER_INFO = "user.updateuserinfo";

    public static final String ADD_TRENDS_POST = "trendspost.add";

    public static String uploadAttachment = "attachment.upload";

    public static String likeUgc = "ugc.like";

    public static String shareReport="report.shareReport";

    public static String tagTags = "tag.tags";

    public static String syncTags = "tag.sync_tags";

    public static String albumList = "album.list";
    public static String checkAlbumUpdate = "album.checkupdate";
    public static String followAlbum="album.follow";
    public static String unfollowAlbum="album.unfollow";

    public static String albumInfo="album.info";
    public static String albumTrendsList="album.trendslist";

    public static String followAlbumCopy = "album.follow";
    public static String unfollowAlbumCopy = "album.unfollow";

    public static String bannerList = "banner.list";

    public static String splitText = "hanlp.splittext";

    public static String focusRemind = "focus.remind";

    public static String toolBarList="tool.bar_list";

    public static String FIND_DETAIL = "tool.type_list";

    public static String FIND_BANNER = "banner.banners";

    /**
     * The map keys are the current string values of the fields, not the field names: trendsList,
     * trendsListByIds, albumInfo and albumTrendsList, each mapped to 0.
     */
    static
    {
        Map<String, Integer> pageEndpoints = new HashMap<>();
        pageEndpoints.put(trendsList, 0);
        pageEndpoints.put(trendsListByIds, 0);
        pageEndpoints.put(albumInfo,0);
        pageEndpoints.put(albumTrendsList,0);

        // Runs during class initialization, so a later change to any of those four fields is not
        // reflected in the map passed here.
        NumberUtils.register(pageEndpoints);
    }

}
