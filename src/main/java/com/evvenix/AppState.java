/*
 * Keeps process-wide app state in public static fields: an enabled flag, a debug flag, the last
 * URL, a login flag and a version string that starts at "2". The accessors only read or write
 * these fields, which can also be written directly, without synchronization.
 */
package com.evvenix;

public class AppState {

    public static boolean enabled = true;
    public static boolean debugMode = false;

    public static String lastUrl = "";

    public static boolean loggedIn = false;
    public static String version = "2";

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppState.loggedIn = loggedIn;
    }

    public static void setVersion(String ver) {
        version = ver;
    }

    public static String getVersion() {
        return version;
    }

    public static String getLastUrl() {
        return lastUrl;
    }

    public static void setLastUrl(String lastUrl) {
        AppState.lastUrl = lastUrl;
    }

}
