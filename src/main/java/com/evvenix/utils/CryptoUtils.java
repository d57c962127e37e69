package com.evvenix.utils;

/**
 * One-way encoding of identifiers before they are stored or sent.
 */
public class CryptoUtils {

    /** The MD5 hex of the text. */
    public static String encrypt(String text) {
        return Md5Utils.md5(text);
    }
}
