package com.evvenix.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The type number registered for each API method name (see ApiEndpoints).
 */
public class NumberUtils {

    private static final Map<String, Integer> types = new HashMap<String, Integer>();

    public static synchronized void register(Map<String, Integer> map) {
        types.putAll(map);
    }

    /** The type registered for the method name, 0 when it has none. */
    public static synchronized int parseInt(String name) {
        Integer type = name == null ? null : types.get(name);
        return type == null ? 0 : type;
    }
}
