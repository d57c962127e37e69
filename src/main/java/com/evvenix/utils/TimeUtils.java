package com.evvenix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of posts, comments and messages as the lists show them. The API sends Unix times in
 * seconds; a value too large for seconds is taken as milliseconds.
 */
public class TimeUtils {

    private static long toMillis(long time) {
        return time > 100000000000L ? time : time * 1000L;
    }

    /**
     * "刚刚" under a minute, "N分钟前" under an hour, "N小时前" under a day, "昨天 HH:mm" for
     * yesterday, "MM-dd" earlier this year and "yyyy-MM-dd" before that. Times in the future
     * count as now.
     */
    public static String formatTime(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = Math.max(0, now - millis);
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now);
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (then.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + format("HH:mm", millis);
        }
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return format("MM-dd", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    /**
     * Publish time of a news item: relative ("刚刚", "N分钟前", "N小时前") within a day, then
     * "MM-dd HH:mm" this year and "yyyy-MM-dd" before.
     */
    public static String formatPublishTime(long time) {
        long millis = toMillis(time);
        long now = System.currentTimeMillis();
        long diff = Math.max(0, now - millis);
        if (diff < 24 * 60 * 60 * 1000L) {
            return formatTime(time);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(now);
        if (then.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
