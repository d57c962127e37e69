/*
 * Carries the values for a download report (click id, target id, target type, game id and URL) as
 * five nullable Strings, filled one by one through setters with no constructor arguments or
 * checks.
 */
package com.evvenix.bean;

public class DownloadReportInfo {
    private String clickid;
    /**
     * The field and its accessors are spelled tagetid, so callers must use getTagetid and
     * setTagetid exactly as written.
     */
    private String tagetid;
    private String targettype;
    private String gameId;
    private String url;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getTargettype() {
        return targettype;
    }

    public void setTargettype(String targettype) {
        this.targettype = targettype;
    }

    public String getTagetid() {
        return tagetid;
    }

    public void setTagetid(String tagetid) {
        this.tagetid = tagetid;
    }

    public String getClickid() {
        return clickid;
    }

    public void setClickid(String clickid) {
        this.clickid = clickid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
