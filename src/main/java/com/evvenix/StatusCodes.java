/*
 * Groups integer constants: four status values from 0 to 3 for idle, busy, done and failed,
 * numbered error codes from 801 to 818, and the codes 200, 300 and 112.
 */
package com.evvenix;

public class StatusCodes {
    public static final int statusIdle = 0;
    public static final int statusBusy = 1;
    public static final int statusDone = 2;
    public static final int statusFailed = 3;
    /**
     * Each error constant is named by its own value, so the name shows the number compared or
     * sent; the series has no constant for 814.
     */
    public static final int errorCode801 = 801;
    public static final int errorCode802 = 802;
    public static final int errorCode803 = 803;
    public static final int errorCode804 = 804;
    public static final int errorCode805 = 805;
    public static final int errorCode806 = 806;
    public static final int errorCode807 = 807;
    public static final int errorCode808 = 808;
    public static final int errorCode809 = 809;
    public static final int errorCode810 = 810;
    public static final int errorCode811 = 811;
    public static final int errorCode812 = 812;
    public static final int errorCode813 = 813;
    public static final int errorCode815 = 815;
    public static final int errorCode816 = 816;
    public static final int errorCode817 = 817;
    public static final int errorCode818 = 818;
    public static final int codeTwoHundred = 200;
    public static final int codeThreeHundred = 300;
    public static final int code112 = 112;

    public StatusCodes() {
    }
}
