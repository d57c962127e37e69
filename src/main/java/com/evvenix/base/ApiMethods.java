package com.evvenix.base;

/**
 * Base URLs of the API servers (set through {@link ServerConfig}) and the names of API methods
 * used by the base library.
 */
public class ApiMethods {

    /** Main API server. */
    public static String secretKey = "";

    /** Remote-config (ucm) server. */
    public static String userToken = "";

    /** Device-id (user) server. */
    public static String language = "";

    /** Report server. */
    public static String networkType = "";

    /** Advert server. */
    public static String sourceTag = "";

    /** Upload server. */
    public static String packageName = "";

    /** Lua video server. */
    public static String accountUrlBackup = "";

    /** Server of the special apis once the app has switched (AppConstants.hasUpdated). */
    public static String osVersion = "";

    /** Server of ApiRequests.getApi. */
    public static String sessionId = "";

    /** Method answering the server time (check_timestamp). */
    public static String checkClockMethod = "common.checkclock";

    /** Method answering the advert list. */
    public static String adsGet = "ads.get";

    /** Method reporting an advertised app's download. */
    public static String androidMobileGameDownload = "report.mobilegamedownload";
}
