package com.mirono;

import android.content.Context;

import com.evvenix.base.AppManager;
import com.evvenix.utils.Logger;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;

/**
 * Runs a function of a Lua script on the luaj interpreter: the script file is loaded into fresh
 * globals (with luajava, so scripts call back into LuaUtils) and the function is called with one
 * JSON string; its result is returned as a string.
 */
public class LuaHelper {

    /** Returned when the script cannot be loaded or the function fails. */
    public static final String LUA_ERROR_CODE = "lua_error";

    private static LuaHelper instance;
    private Context mContext;

    public static synchronized LuaHelper getInstance() {
        if (instance == null) {
            instance = new LuaHelper();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getmContext() {
        if (mContext == null) {
            mContext = AppManager.getInstance().getContext();
        }
        return mContext;
    }

    /**
     * Calls function in the script at path with params; the function's return value as text, or
     * LUA_ERROR_CODE when the script or the call fails.
     */
    public String runLua(String path, String function, String params) {
        try {
            Globals globals = JsePlatform.standardGlobals();
            globals.loadfile(path).call();
            LuaValue fn = globals.get(function);
            if (!fn.isfunction()) {
                Logger.error("LuaHelper", "no function " + function + " in " + path);
                return LUA_ERROR_CODE;
            }
            LuaValue result = fn.call(LuaValue.valueOf(params));
            return result.isnil() ? "" : result.tojstring();
        } catch (Exception e) {
            Logger.error("LuaHelper", "lua failed: " + e);
            return LUA_ERROR_CODE;
        }
    }
}
