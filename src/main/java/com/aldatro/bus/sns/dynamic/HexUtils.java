/*
 * Turns a string's bytes, in the platform default charset, into uppercase hex.
 */
package com.aldatro.bus.sns.dynamic;

public class HexUtils {

    public static String toHex(String arg) {
        byte[] bytes = arg.getBytes();
        StringBuilder buffer = new StringBuilder("");
        String cur;
        for (byte b : bytes) {
            cur = Integer.toHexString(b);
            // A negative byte widens to eight digits, e.g. -1 gives "ffffffff", cut to "FF"; bytes
            // below 16 stay one digit.
            if (cur.length() > 2) {
                cur = cur.substring(cur.length() - 2);
            }
            buffer.append(cur);
        }
        return buffer.toString().toUpperCase();
    }
}
