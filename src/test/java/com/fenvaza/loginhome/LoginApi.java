package com.fenvaza.loginhome;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import apistub.ApiServer;

/**
 * Reads a user's profile from the API stand-in, as another client would see it.
 */
public final class LoginApi {

    private LoginApi() {
    }

    /** user.getotheruserinfo for the id: the data object of the reply. */
    public static JSONObject userInfo(ApiServer server, String userId) throws Exception {
        String query = "api=user.getotheruserinfo&" + URLEncoder.encode("params[user_id]", "UTF-8") + "=" + userId;
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "?" + query).openConnection();
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8)).getJSONObject("data");
        } finally {
            c.disconnect();
        }
    }
}
