/*
 * Loads text assets bundled with the app from fixed asset folders (mock, config, test, server) or
 * from the asset root, decoding each as UTF-8. Every reader opens the asset through the context's
 * AssetManager, reads it line by line, and closes the stream in a finally block. None of them
 * throws: each prints the stack trace and returns what it gathered so far. Most methods join the
 * lines into one String, while readTestLines keeps them as a list.
 */
package com.evvenix.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class AssetReader {
    public final static boolean MOCK_ENABLED = false;
    /**
     * Reads assets/mock/<urlName>, so for urlName "login.json" the opened path is
     * "mock/login.json".
     */
    public static String readMockFile(Context context,String urlName) {
        AssetManager am = context.getAssets();
        BufferedReader reader = null;
        InputStream inputStream = null;
        StringBuffer content = new StringBuffer();
        try
        {
            inputStream = am.open(new StringBuffer("mock").append("/").append(urlName).toString());
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));
            String mLine;
            // readLine strips line terminators, so lines are joined with nothing between them: a
            // file with the lines "{" and "}" yields "{}".
            while ((mLine = reader.readLine()) != null)
            {
                content.append(mLine);
            }
            reader.close();
        }catch(IOException ex)
        {
            // A missing asset makes open throw before anything is read, so the caller gets ""
            // rather than an exception; a failure mid-read returns the lines read before it.
            ex.printStackTrace();
        } finally {
            // The stream is also closed here because the reader close above is skipped when
            // reading throws; any error from this close is ignored.
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception e) {}
            }
        }
        return content.toString();
    }

    /**
     * Works like readMockFile but reads under the config folder, and it also catches non-IO
     * exceptions, still returning the text read so far.
     */
    public static String readConfigFile(Context context,String urlName){
        BufferedReader reader = null;
        InputStream inputStream = null;
        StringBuffer content = new StringBuffer();
        try
        {
            AssetManager am = context.getAssets();
            inputStream = am.open(new StringBuffer("config").append("/").append(urlName).toString());
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));
            String mLine;
            while ((mLine = reader.readLine()) != null)
            {
                content.append(mLine);
            }
            reader.close();
        }catch(IOException e)
        {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception e) {}
            }
        }
        return content.toString();
    }


    /**
     * Returns each line of assets/test/<fileName> as its own element, without terminators, so a
     * three-line file gives a list of size three; an unreadable file gives an empty list, not
     * null.
     */
    public static List<String> readTestLines(Context context, String fileName) {
        BufferedReader reader = null;
        InputStream inputStream = null;
        List<String> content = new ArrayList<>();
        try
        {
            AssetManager am = context.getAssets();
            inputStream = am.open(new StringBuffer("test").append("/").append(fileName).toString());
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));
            String mLine;
            while ((mLine = reader.readLine()) != null)
            {
                content.add(mLine);
            }
            reader.close();
        }catch(IOException ex)
        {
            ex.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception e) {}
            }
        }
        return content;
    }



    /**
     * Takes no name: it always reads the fixed asset server/serverApiTime.json and returns its
     * lines joined into one String, or "" when the asset cannot be opened.
     */
    public static String readServerApiTime(Context context) {
        AssetManager am = context.getAssets();
        BufferedReader reader = null;
        InputStream inputStream = null;
        StringBuffer content = new StringBuffer();
        try
        {
            inputStream = am.open(new StringBuffer("server").append("/").append("serverApiTime.json").toString());
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));
            String mLine;
            while ((mLine = reader.readLine()) != null)
            {
                content.append(mLine);
            }
            reader.close();
        }catch(IOException ex)
        {
            ex.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception e) {}
            }
        }
        return content.toString();
    }

    // 获取版本信息
    public static String readVersionJson(Context context){
        AssetManager am = context.getAssets();
        BufferedReader reader = null;
        InputStream inputStream = null;
        StringBuffer content = new StringBuffer();
        try
        {
            // version.json is read from the asset root rather than from a subfolder like the other
            // readers use.
            inputStream = am.open("version.json");
            reader = new BufferedReader(new InputStreamReader(inputStream,
                    Charset.forName("UTF-8")));
            String mLine;
            while ((mLine = reader.readLine()) != null)
            {
                content.append(mLine);
            }
            reader.close();
        }catch(IOException ex)
        {
            ex.printStackTrace();
        } finally {
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch(Exception e) {}
            }
        }
        return content.toString();
    }
}
