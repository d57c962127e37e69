/*
 * Records where an item was shown, its dynamic id, object type and the time it appeared, and tells
 * whether it has been on screen long enough. The threshold in seconds is one static value shared
 * by all instances, read once from UcmManager config when the class loads.
 */
package com.aldatro.bus.sns.bean;

import com.evvenix.support.lib.ucm.UcmManager;

/**
 * 视频文章显示上报Bean
 */
public class ShowReportBean {
    private static int exposureTime = 5;
    static {
        // A missing or non-numeric config value makes parseInt throw; the exception is swallowed,
        // so the default of 5 seconds stays.
        String exposureTimeStr = UcmManager.getInstance().getConfig("g_common_report_time");
        try {
            exposureTime = Integer.parseInt(exposureTimeStr);
        } catch (Exception e) {}
    }

    /** 视频文章显示的位置 */
    private int showPosition;
    /** 上报DynamicID */
    private String dynamicId;
    /** 真实的展示时间 */
    private long showTime;
    /** 类型 */
    private int ObjType;

    public int getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(int showPosition) {
        this.showPosition = showPosition;
    }

    public String getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public int getObjType() {
        return ObjType;
    }

    public void setObjType(int objType) {
        ObjType = objType;
    }

    public boolean isOverExposure() {
        // False while showTime is zero or negative. With the default of 5, a showTime set 5000 ms
        // or more ago returns true, and one set 4999 ms ago returns false.
        return showTime > 0 && System.currentTimeMillis() - showTime >= exposureTime * 1000;
    }
}
