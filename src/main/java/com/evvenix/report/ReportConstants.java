/*
 * Shared report string constants: two empty strings and a tag.
 */
package com.evvenix.report;

public class ReportConstants {
    public static String PRIMARY_EMPTY = "";
    public static String SECONDARY_EMPTY = "";
    public static String TINKER_TAG = "tinker_error";
}
