package com.aldatro.push;

/**
 * Keys and values shared by the push payload, the in-app broadcast and the notification
 * PendingIntent. The TYPE_* values are matched as strings against the payload's "type" field, so
 * they must stay textual.
 */
public class GetuiConstants {
    public static final String TYPE_KEY = "type";
    public static final String IS_UP_DATA_KEY = "isUpData";
    public static final String GETUI_VALUE = "getui";

    /**
     * Extra keys carried from GetuiMessageHandler's notification to GeTuiNotificationReceiver.
     */
    public static final String GETUI_PKG_NAME_KEY = "getui_pkg_name";
    public static final String GETUI_ID_KEY ="getui_id";
    public static final String GETUI_TYPE_KEY ="getui_type";

    public static final String TYPE_ZERO = "0";
    public static final String TYPE_ONE = "1";
    public static final String TYPE_TWO = "2";
    public static final String TYPE_THREE = "3";
    public static final String TYPE_FOUR = "4";
    public static final String TYPE_151 = "151";
    public static final String TYPE_152 = "152";
    public static final String TYPE_FIVE = "5";
    public static final String TYPE_160 = "160";
    public static final String TYPE_SEVEN = "7";
}
