/*
 * Keeps, for each page type, the list of method names that JavaScript is allowed to call, and
 * turns getter names into JSON field names. A static block builds the lists once per process: the
 * common list is filled first, and the news, web-play and match-detail lists copy it and then add
 * their own names. The map is static and mutable, so every bridge instance reads the same lists.
 * Changes made through addFeatures and removeFeatures show up in later checks for that type.
 */
package com.evvenix.jssdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 按页面类型维护可供 JS 调用的方法列表
 */

public class JSCallFeature {

    /**
     * Page-type keys into featureMap. Only TYPE_COMMON, TYPE_NEWS, TYPE_WEB_PLAY and
     * TYPE_MATCH_DETAIL get a list in the static block. For the other constants getFeatures
     * returns null until addFeatures creates a list for them.
     */
    public enum  FeatureType{
        TYPE_COMMON,
        TYPE_NEWS,
        TYPE_WEB_PLAY,
        TYPE_MATCH_DETAIL,
        SnsContanst,
        TYPE_STRATEGY,
    }
    /**
     * These strings are the dataType values that the page sends to nativeOnItemClick, and they are
     * also what nativeSupportFeatures reports in supportList. Renaming one changes the names that
     * JavaScript has to use.
     */
    public  static final String OPEN_COMPETITION_GROUP = "openCompetitionGroup";
    public  static final String OPEN_COMPETITION_DETAIL = "openCompetitionDetail";
    public  static final String COPY_CONTENT = "copyContent";
    public  static final String REPLY = "reply";
    public  static final String UP_OPERATE = "upOperate";
    public  static final String SHOW_TIPS = "showTips";

    public  static final String GUESS_BET = "guessBet";
    public  static final String GUESS_RANK = "guessRank";

    public  static final String MODIFY_TITLE = "modifyTitle";
    public  static final String OPEN_CHARGE = "openCharge";

    public  static final String SHARE_PAGE = "sharePage";

    public  static final String OPEN_SNATCH = "openSnatch";

    public  static final String OPEN_LIVE = "openLive";

    public  static final String OPEN_DOWNLOADER = "openDownloader";
    public  static final String OPEN_FEEDBACK= "openFeedback";
    public  static final String OPEN_BET_TIP = "openBetTip";
    public  static final String OPEN_BET_SELECT = "openBetSelect";

    public  static final String EXPRESSION_EXCHANGE = "expressionExchange";
    public  static final String OPEN_TAOBAO="openTaoBao";


    /**
     * Getter names are mapped to JSON keys by toFieldName, so each "getX" here becomes a field
     * named "x" in nativeGetData and buildUserInfo replies.
     */
    protected static final String LOGIN = "login";
    protected static final String GET_USER_ID = "getUserId";
    protected static final String GET_ACCESS_TOKEN = "getAccessToken";
    protected static final String GET_NICKNAME = "getNickname";
    protected static final String GET_PHONE = "getPhone";
    protected static final String GET_QQ = "getQq";
    protected static final String GET_AVATAR = "getAvatar";
    protected static final String GET_SEX = "getSex";
    protected static final String GET_OS_VERSION = "getOsVersion";
    protected static final String GET_APP_VERSION = "getAppVersion";
    protected static final String GET_CLIENT_TIME = "getClientTime";
    protected static final String GET_DEVICE_ID = "getDeviceId";
    protected static final String GET_GAME = "getGame";
    protected static final String GET_IMEI = "getImei";
    protected static final String GET_ANDROID_ID ="getAndroidId";
    public static final String OPEN_INNER    = "openInner";
    public static final String OPEN_OUTER    = "openOuter";
    public static final String OPEN_DYNAMIC_TOPIC = "openDynamicTopic";
    public static final String OPEN_TOPIC = "openTopic";
    public static final String OPEN_NEWS     = "openNews";
    public static final String OPEN_USER_CENTER = "openUserCenter";
    public static final String OPEN_ALBUM    = "openAlbum";
    public static final String SHOW_IMAGE = "showImage";
    public static final String PLAY_VIDEO    = "playVideo";
    public static final String DOWNLOAD_VIDEO = "downloadVideo";
    public static final String OPEN_VIDEO_SOURCE= "openVideoSource";

    /**
     * Lives for the whole process and is shared by every helper instance. getFeatures hands out
     * the stored lists themselves, so editing a returned list changes what later permission checks
     * allow.
     */
    protected static Map<FeatureType,List<Object>> featureMap = new HashMap<>();
    static {

        // The list is put into the map before it is filled. This works because the map holds a
        // reference to the list, and the common list ends up with 24 names.
        List<Object>   common = new ArrayList<>();
        featureMap.put(FeatureType.TYPE_COMMON,common);

        common.add(LOGIN);
        common.add(GET_USER_ID);
        common.add(GET_ACCESS_TOKEN);
        common.add(GET_NICKNAME);
        common.add(GET_PHONE);
        common.add(GET_QQ);
        common.add(GET_AVATAR);
        common.add(GET_SEX);
        common.add(GET_OS_VERSION);
        common.add(GET_APP_VERSION);
        common.add(GET_CLIENT_TIME);
        common.add(GET_DEVICE_ID);
        common.add(OPEN_INNER);
        common.add(OPEN_OUTER);
        common.add(OPEN_USER_CENTER);
        common.add(COPY_CONTENT);
        common.add(SHOW_TIPS);
        common.add(OPEN_CHARGE);
        common.add(OPEN_SNATCH);
        common.add(OPEN_LIVE);
        common.add(OPEN_DOWNLOADER);
        common.add(OPEN_FEEDBACK);
        common.add(OPEN_BET_TIP);
        common.add(OPEN_BET_SELECT);


        List<Object>   news = new ArrayList<>();
        featureMap.put(FeatureType.TYPE_NEWS,news);
        // addAll copies the elements that common holds at this point. Names added to TYPE_COMMON
        // later through addFeatures therefore do not appear in the news list.
        news.addAll(common);

        news.add(OPEN_NEWS);
        news.add(SHOW_IMAGE);
        news.add(PLAY_VIDEO);
        news.add(DOWNLOAD_VIDEO);
        news.add(REPLY);
        news.add(UP_OPERATE);
        news.add(MODIFY_TITLE);
            news.add(OPEN_COMPETITION_DETAIL);
            news.add(SHARE_PAGE);
            news.add(OPEN_VIDEO_SOURCE);
        news.add(OPEN_TAOBAO);

        // The web-play list shares the common base and adds title, news, image, share,
        // expression-exchange and Taobao names. It does not add reply or upOperate.
        List<Object>   webView = new ArrayList<>();
        featureMap.put(FeatureType.TYPE_WEB_PLAY,webView);
        webView.addAll(common);
        webView.add(MODIFY_TITLE);
        webView.add(OPEN_NEWS);
        webView.add(SHOW_IMAGE);
        webView.add(SHARE_PAGE);
        webView.add(EXPRESSION_EXCHANGE);
        webView.add(OPEN_TAOBAO);

        // The match-detail list is the common base plus openNews, reply and upOperate.
        List<Object>   matchDetail = new ArrayList<>();
        featureMap.put(FeatureType.TYPE_MATCH_DETAIL,matchDetail);
        matchDetail.addAll(common);
        matchDetail.add(OPEN_NEWS);
        matchDetail.add(REPLY);
        matchDetail.add(UP_OPERATE);


    }

    /**
     * Returns the stored list, not a copy, or null for a type that has no list yet. Callers check
     * for null before calling contains.
     */
    public static List<Object> getFeatures(FeatureType featureType){
        return featureMap.get(featureType);
    }

    /**
     * Creates the list on first use, even when methods is null, and appends only names that are
     * not already present. Example: adding ["openAlbum", "openAlbum"] to TYPE_NEWS adds
     * "openAlbum" once.
     */
    public static void addFeatures(FeatureType featureType,List<String> methods){
        List<Object>    features = featureMap.get(featureType);
        if(features == null){
            features = new ArrayList<>();
            featureMap.put(featureType,features);
        }

        if(methods != null){
            for(String method:methods){
                if(!features.contains(method)){
                    features.add(method);
                }
            }
        }
    }

    /**
     * Removes every entry equal to any name in methods. It returns early on a null or empty input
     * and does nothing for a type that has no list.
     */
    public static void removeFeatures(FeatureType featureType,List<String> methods){
        if(methods == null ||methods.size() == 0){
            return;
        }
        List<Object>    features = featureMap.get(featureType);
        if(features != null){
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException.
            Iterator<Object>  iterator = features.iterator();
            while(iterator.hasNext()){
                Object s = iterator.next();
                if(methods.contains(s)){
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Strips the "get" prefix and lower-cases the next letter, so "getUserId" becomes "userId". A
     * name that does not start with "get", such as "login", gives "", and so does the bare name
     * "get".
     */
    public static String  toFieldName(String method){
        String  field = "";
        // The length test makes sure at least one character follows "get", so setCharAt(0) always
        // has a character to change.
        if(!TextUtils.isEmpty(method) && method.startsWith("get") && method.length() > "get".length()) {
            field = method.substring("get".length());
            StringBuilder sb = new StringBuilder(field);
            sb.setCharAt(0, Character.toLowerCase(sb.charAt(0)));
            field = sb.toString();
        }
        return  field;
    }
}
