/*
 * getBookContent sends a GET to a fixed endpoint, reads the whole body as UTF-8, parses it as JSON
 * and returns its "content" object. writeStreamToFile copies an InputStream into a file at the
 * given path. Neither method throws. getBookContent returns an empty JSONObject on any exception,
 * or null when "content" is missing or not an object. writeStreamToFile returns false on failure.
 */
package com.ixlara.reader.util;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public final class UpgradeApi
{
    private static String bookUrl = "https://api.books.example/api/upgrade/v1/sdk/getBook";

    private static URLConnection openGetConnection(String url)
            throws IOException
    {
        URL getUrl = new URL(url);

        // The cast to HttpURLConnection holds for http and https URLs such as bookUrl.
        HttpURLConnection h = (HttpURLConnection) getUrl.openConnection();
        h.setRequestMethod("GET");
        h.connect();

        return h;
    }

    public static JSONObject getBookContent()
    {
        JSONObject contentObj = new JSONObject();
        try
        {
            URLConnection u = openGetConnection(bookUrl);
            InputStream is = ((HttpURLConnection) u).getInputStream();
            String result = "";

            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    is, "UTF-8"));
            String str;
            // readLine drops line terminators, so lines are joined without newlines; JSON parsing
            // still works because whitespace between tokens is optional.
            while ((str = br.readLine()) != null)
            {
                sb.append(str);// 读取每一行内容
            }
            result = sb.toString();


            JSONObject resultObj = new JSONObject(result);
            // contentObj is replaced only after parsing succeeds, so any exception above leaves
            // the empty object in place.
            contentObj = resultObj.optJSONObject("content");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return contentObj;
    }

    public static boolean writeStreamToFile(InputStream is, String path)
    {
        boolean result = true;

        try
        {
            // Each pass writes only the r bytes just read, so a short last read never writes stale
            // bytes from the buffer.
            int b = 8196;
            byte[] data = new byte[b];
            FileOutputStream fos = new FileOutputStream(path);
            int r;
            while ((r = is.read(data)) != -1)
            {
                fos.write(data, 0, r);
            }
            // Only the file stream is closed here; the input stream is left open for the caller.
            fos.close();
        } catch (Exception e)
        {
            // On failure a partly written file may remain at path.
            result = false;
        }

        return result;
    }

}
