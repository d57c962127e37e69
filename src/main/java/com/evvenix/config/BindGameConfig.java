/*
 * Reads the bindgame string from the config/bindgame.json asset.
 */
package com.evvenix.config;

import android.content.Context;

import com.evvenix.utils.AssetCopier;

import org.json.JSONObject;

public class BindGameConfig {
    /**
     * Any read or parse failure is swallowed, and optString gives an empty string for a missing
     * key, so the result is never null.
     */
    public String getBindGame(Context context){
        String str="";
        try {
            String json = AssetCopier.readAsset(context, "config/bindgame.json");
            JSONObject jsonObject = new JSONObject(json);
            String bindgame = jsonObject.optString("bindgame");
            str=bindgame;
        } catch (Exception e) {
        }
        return str;
    }
}
