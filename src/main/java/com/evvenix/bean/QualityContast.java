/*
 * Quality keys that match the strings getQualityTitle checks; they are static but not final, so
 * code can reassign them.
 */
package com.evvenix.bean;

public class QualityContast {

    public static String QUALITY_SD = "sd";
    public static String QUALITY_HD = "hd";
    public static String QUALITY_SHD = "shd";


}
