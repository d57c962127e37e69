/*
 * Error codes for VideoParserStatusListener.error: CODE_ONE for empty or unusable results,
 * CODE_SIX for exceptions and timeouts.
 */
package com.evvenix.parser.video;

public class VideoStatus {
    public static final int CODE_ONE = 1001;//解析返回结果是空/解析获失败

    public static final int CODE_TWO = 1002;

    public static final int CODE_THREE = 1003;

    public static final int CODE_FOUR = 1004;

    public static final int CODE_FIVE = 1005;

    public static final int CODE_SIX = 1006;
}
