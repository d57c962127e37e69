/*
 * Builds parameter maps for user profile calls, each naming its server method under the api key,
 * and sends them through NetWorkUtils under one tag so that onDestroy can cancel them together.
 * Most calls go through doPost. The image upload goes through doPostFile with a signature, and
 * joinSpace goes through doNormalPost.
 */
package com.network;

import com.evvenix.support.component.volley.ApiRequests;
import com.evvenix.support.component.volley.dao.BaseDao;
import com.evvenix.utils.Md5Utils;

import java.io.File;
import java.util.HashMap;

class UserInfoDao extends BaseDao
{
    /**
     * Shared by every request here and by cancelAll, so all calls from one instance can be
     * cancelled together.
     */
    private String TAG = "userInfoTAG";

    void upLoadUserImage(File file, OnResponseListener onResponseListener) {
        // The signature is the MD5 of the millisecond time followed by the fixed salt; for
        // example, time 1000 hashes the string 1000 joined to the salt. signTime carries the same
        // value that went into the hash.
        long signTime = System.currentTimeMillis();
        String source = signTime + "YOUR_SIGN_SALT";
        String singVal = Md5Utils.md5(source);
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "upload.uploadImage");
        params.put("signType", "MD5");
        params.put("signVal", singVal);
        params.put("signTime", "" + signTime);
        NetWorkUtils.doPostFile(TAG,params,file,onResponseListener);
    }

    void getUserInfo(OnResponseListener onResponseListener){
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.getUserInfo");
        NetWorkUtils.doPost(TAG, params, onResponseListener);
    }

    void alterName(String newNickname,OnResponseListener onResponseListener){
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.alterNickname");
        params.put("newNickname",newNickname);
        NetWorkUtils.doPost(TAG, params, onResponseListener);
    }
    void alterSex(String sex,OnResponseListener onResponseListener){
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.alterSex");
        params.put("sex",sex);
        NetWorkUtils.doPost(TAG, params, onResponseListener);
    }

    void alterAvatar(String url,OnResponseListener onResponseListener){
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "user.alterAvatar");
        params.put("url",url);
        NetWorkUtils.doPost(TAG, params, onResponseListener);
    }

    /**
     * Unlike the other calls here, this one goes through doNormalPost and sends only the api name.
     */
    void joinSpace(OnResponseListener onResponseListener){
        HashMap<String, String> params = new HashMap<>();
        params.put("api", "member.join");
        NetWorkUtils.doNormalPost(TAG, params, onResponseListener);
    }

    /**
     * Cancels every pending request tagged userInfoTAG; the argument is not used.
     */
    @Override
    public void onDestroy(String s) {
        ApiRequests.cancelAll(TAG);
    }
}
