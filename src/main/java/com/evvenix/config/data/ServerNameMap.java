/*
 * Lazily builds and caches a server id to full-name map from the guide/serverlist.json asset, then
 * answers lookups from it.
 */
package com.evvenix.config.data;

import android.content.Context;

import com.evvenix.utils.AssetCopier;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerNameMap {
    private static HashMap<String, String> serverNames;

    /**
     * Expects a JSON array of objects with id and fn. A repeated id keeps its last fn, and a parse
     * error keeps the entries read so far.
     */
    private static void loadServerList(Context context) {
        String serverString = AssetCopier.readAsset(context, "guide/serverlist.json");
        if (serverString != null && serverString != "") {
            try {
                serverNames = new HashMap<String, String>();
                JSONArray array = new JSONArray(serverString);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    serverNames.put(jsonObject.getString("id"), jsonObject.getString("fn"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads only while the map is null, so once built it is never reread. An id absent from the
     * list returns null.
     */
    public static String getServerName(Context context, String serverId) {
        if (serverNames == null) {
            loadServerList(context);
        }
        return serverNames.get(serverId);
    }
}
