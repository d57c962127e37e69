/*
 * Network helpers for the ad code. A shared instance downloads images into Bitmaps over
 * HttpURLConnection, and a static method performs a blocking GET with the common headers and
 * returns the body as text. Neither method throws on failure: loadBitmap returns null, and
 * fetchJson returns a JSON object whose negative code names the failure. Callers therefore only
 * need to parse the result and check code. Both methods block the calling thread.
 */
package com.ixlara.reader.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlara.reader.loader.log.LogUtil;
import com.ixlara.reader.util.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpLoader {
    public static String LOG_TAG = "sun";

    private static HttpLoader instance;
    private Context context;

    public static int TIMEOUT_MS = 20000;


    private HttpLoader(Context context) {
        this.context = context;
    }

    /**
     * Creates the single instance lazily. The context from the first call is kept, and contexts
     * passed later are ignored.
     */
    public static HttpLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpLoader.class) {
                if (instance == null) {
                    instance = new HttpLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized on the shared instance, so downloads from different tasks run one at a time. An
     * empty or malformed URL returns null before any connection is made.
     */
    public final synchronized Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        URL imageUrl = null;

        try {
            imageUrl = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        if (imageUrl == null) {
            return null;
        }

        try {

            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setRequestProperty("Referer", "http://api.bookreader.example");
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the bytes are not an image, so a successful request
            // can still yield null.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            bitmap = null;
            e.printStackTrace();
            LogUtil.log("sun", "图片异常了");
        }

        return bitmap;
    }

    /**
     * 同步GET请求，返回响应内容；失败时返回带错误码的json
     */
    public static String fetchJson(Context context, String url) {
        LogUtil.log("sun", "url=" + url);
        // Failure codes: -99 for a null or empty URL, -100 for no network, -98 for a non-200
        // status and -97 when the request throws. The shown callers accept only code 200 from a
        // real body.
        if (url == null || url.equals("")) {
            return "{\"code\": -99}";
        }
        boolean isAvailable = DeviceUtils.isNetworkAvailable(context);
        if (!isAvailable) {

            return "{\"code\": -100}";

        }

        // The result stays -97 if execute or reading the body throws.
        String res = "{\"code\": -97}";
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);

            HttpGet get = new HttpGet(url);

            HashMap<String, String> headers = RequestHeaders.buildHeaders(context);

            for (String key : headers.keySet()) {
                get.addHeader(key, headers.get(key));
            }

            HttpResponse httprsp = client.execute(get);

            if (httprsp.getStatusLine().getStatusCode() == 200)
                res = EntityUtils.toString(httprsp.getEntity());
            else
                res = "{\"code\": -98}";

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("sun-Exception", String.valueOf(e));
        }
        LogUtil.log("sun-get", "json=" + res);
        return res;
    }

}
