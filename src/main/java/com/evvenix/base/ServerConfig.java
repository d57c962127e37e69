/*
 * Holds each server address and app setting as a static string, read and written through static
 * getters and setters with no instance. Seven settings (main server, ucm, user, upload, lua video,
 * advert and report) also copy the value into an ApiMethods field; the rest are only stored here.
 * Each setXxxUrl just calls the matching setXxxServer, so either name keeps the two copies in
 * step. The getters read only the copy held here, so a value written straight into ApiMethods is
 * not seen by them.
 */
package com.evvenix.base;

/**
 * The server addresses and app settings read from assets/config/appConfig.json for the chosen
 * environment. Setting a server also sets the matching base URL in {@link ApiMethods}; the
 * setXxxUrl names are the same setters under the names the base library uses.
 */
public class ServerConfig {

    /**
     * Every value starts as the empty string rather than null, so a getter returns null only after
     * a setter was given null.
     */
    private static String serverName = "";
    private static String ucmServer = "";
    private static String userServer = "";
    private static String betServer = "";
    private static String raidServer = "";
    private static String uploadServer = "";
    private static String luaVideoServer = "";
    private static String videoWorkerServer = "";
    private static String feedbackServer = "";
    private static String advertServer = "";
    private static String openSdkServer = "";
    private static String barrageServer = "";
    private static String luaApi = "";
    private static String reportUrl = "";
    private static String mockProjectId = "";
    private static String appPathName = "";
    private static String appName = "";
    private static String fontGradient = "";
    private static String mockMode = "";

    /**
     * Stores the main server and copies it into ApiMethods.secretKey, the field ApiMethods
     * documents as the main API server; a null is stored as is in both places.
     */
    public static void setServerName(String value) {
        serverName = value;
        ApiMethods.secretKey = value;
    }

    /**
     * Alias of setServerName; going through it rather than the field keeps ApiMethods.secretKey in
     * step.
     */
    public static void setServerUrl(String value) {
        setServerName(value);
    }

    public static String getServerName() {
        return serverName;
    }

    /**
     * Also copies into ApiMethods.userToken, documented there as the remote-config (ucm) server.
     */
    public static void setUcmServer(String value) {
        ucmServer = value;
        ApiMethods.userToken = value;
    }

    public static void setUcmUrl(String value) {
        setUcmServer(value);
    }

    public static String getUcmServer() {
        return ucmServer;
    }

    /**
     * Also copies into ApiMethods.language, documented there as the device-id (user) server.
     */
    public static void setUserServer(String value) {
        userServer = value;
        ApiMethods.language = value;
    }

    public static void setUserUrl(String value) {
        setUserServer(value);
    }

    public static String getUserServer() {
        return userServer;
    }

    /**
     * The bet server is kept only here; ApiMethods gets no copy, so code reading ApiMethods never
     * sees it.
     */
    public static void setBetServer(String value) {
        betServer = value;
    }

    public static void setBetUrl(String value) {
        setBetServer(value);
    }

    public static String getBetServer() {
        return betServer;
    }

    /**
     * Like the bet server, the raid server has no ApiMethods copy.
     */
    public static void setRaidServer(String value) {
        raidServer = value;
    }

    public static void setRaidUrl(String value) {
        setRaidServer(value);
    }

    public static String getRaidServer() {
        return raidServer;
    }

    /**
     * Also copies into ApiMethods.packageName, documented there as the upload server.
     */
    public static void setUploadServer(String value) {
        uploadServer = value;
        ApiMethods.packageName = value;
    }

    public static void setUploadUrl(String value) {
        setUploadServer(value);
    }

    public static String getUploadServer() {
        return uploadServer;
    }

    /**
     * Also copies into ApiMethods.accountUrlBackup, documented there as the Lua video server.
     */
    public static void setLuaVideoServer(String value) {
        luaVideoServer = value;
        ApiMethods.accountUrlBackup = value;
    }

    public static void setLuaVideoUrl(String value) {
        setLuaVideoServer(value);
    }

    public static String getLuaVideoServer() {
        return luaVideoServer;
    }

    /**
     * The video worker, feedback, open SDK and barrage servers are, like bet and raid, stored only
     * here.
     */
    public static void setVideoWorkerServer(String value) {
        videoWorkerServer = value;
    }

    public static void setVideoWorkerUrl(String value) {
        setVideoWorkerServer(value);
    }

    public static String getVideoWorkerServer() {
        return videoWorkerServer;
    }

    public static void setFeedbackServer(String value) {
        feedbackServer = value;
    }

    public static void setFeedbackUrl(String value) {
        setFeedbackServer(value);
    }

    public static String getFeedbackServer() {
        return feedbackServer;
    }

    /**
     * Also copies into ApiMethods.sourceTag, documented there as the advert server.
     */
    public static void setAdvertServer(String value) {
        advertServer = value;
        ApiMethods.sourceTag = value;
    }

    public static void setAdvertUrl(String value) {
        setAdvertServer(value);
    }

    public static String getAdvertServer() {
        return advertServer;
    }

    public static void setOpenSdkServer(String value) {
        openSdkServer = value;
    }

    public static void setOpenSdkUrl(String value) {
        setOpenSdkServer(value);
    }

    public static String getOpenSdkServer() {
        return openSdkServer;
    }

    public static void setBarrageServer(String value) {
        barrageServer = value;
    }

    public static void setBarrageUrl(String value) {
        setBarrageServer(value);
    }

    public static String getBarrageServer() {
        return barrageServer;
    }

    /**
     * The Lua API has no alias setter and no ApiMethods copy.
     */
    public static void setLuaApi(String value) {
        luaApi = value;
    }

    public static String getLuaApi() {
        return luaApi;
    }

    /**
     * Unlike the servers above, this has no setXxxServer twin; it also copies into
     * ApiMethods.networkType, documented there as the report server.
     */
    public static void setReportUrl(String value) {
        reportUrl = value;
        ApiMethods.networkType = value;
    }

    public static String getReportUrl() {
        return reportUrl;
    }

    /**
     * The mock project, app path and name, font gradient and mock mode are plain stored strings
     * with no alias setter and no ApiMethods copy.
     */
    public static void setMockProjectId(String value) {
        mockProjectId = value;
    }

    public static String getMockProjectId() {
        return mockProjectId;
    }

    public static void setAppPathName(String value) {
        appPathName = value;
    }

    public static String getAppPathName() {
        return appPathName;
    }

    public static void setAppName(String value) {
        appName = value;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setFontGradient(String value) {
        fontGradient = value;
    }

    public static String getFontGradient() {
        return fontGradient;
    }

    public static void setMockMode(String value) {
        mockMode = value;
    }

    public static String getMockMode() {
        return mockMode;
    }
}
