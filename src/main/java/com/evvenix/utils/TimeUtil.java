package com.evvenix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Clock text. */
public class TimeUtil {

    /** The time of day of a millisecond timestamp as "HH:mm". */
    public static String formatTime(long timeMillis) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }
}
