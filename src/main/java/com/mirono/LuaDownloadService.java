package com.mirono;

import android.app.IntentService;
import android.content.Intent;

/** Checks in the background whether newer Lua parse scripts are to be downloaded. */
public class LuaDownloadService extends IntentService {

    private static final String TAG = "LuaDownloadService";

    public LuaDownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LuaParserManage.getInstance().checkLuaVideoParser(TAG);
    }
}
