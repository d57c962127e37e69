/*
 * Holds method-name strings that BannerDao and other request code place under the "api" parameter,
 * named in camel case and separate from ApiEndpoints. Its static block passes an empty map to
 * NumberUtils.register when the class is loaded.
 */
package com.aldatro.bus.base;

import com.evvenix.utils.NumberUtils;

import java.util.HashMap;

public class WebApiEndpoints {
    public static final String API_ROOT="api";
    /**
     * Unlike most fields here, getVerifyCode, likeUgc and the mixture, banner and tab-list names
     * are non-final, so they can be reassigned at run time.
     */
    public static String getVerifyCode = "user.getVerifyCode";
    public static final String checkBindVerifyCode = "user.checkBindVerifyCode";
    public static final String loginByPhone = "user.loginByPhone";
    public static final String bindPhoneChannel = "user.bindPhoneChannel";
    public static final String tryLoginThird = "user.tryLoginThird";
    public static final String checkLoginVerifyCode = "user.checkLoginVerifyCode";
    public static final String uploadImage = "upload.uploadImage";
    public static final String getUserInfo = "user.getUserInfo";
    public static final String alterNickname = "user.alterNickname";
    public static final String alterSex = "user.alterSex";
    public static final String alterAvatar = "user.alterAvatar";
    public static final String checkNickname = "user.checkNickname";
    public static String mixtureDetail = "web.getMixtureDetail";
    public static String mixturePostList = "mixture.post.list";
    public static String mixturePostChild = "mixture.post.child";
    public static String likeUgc = "ugc.like";
    public static final String joinMember = "member.join";
    public static String getBanner = "web.getBanner";
    public static String getTabList = "web.getTabList";
    public static String getMixtureList = "web.getMixtureList";

    public static String addMixturePost = "mixture.post.add";

    static
    {

        NumberUtils.register(new HashMap<String, Integer>());
    }
}
