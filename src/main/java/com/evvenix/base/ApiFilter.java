package com.evvenix.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Which API methods go to a per-game host (http://&lt;game&gt;.host). None unless configured.
 */
public class ApiFilter {

    private static final Set<String> gameApis = new HashSet<String>();

    public static synchronized void addGameApi(String api) {
        gameApis.add(api);
    }

    public static synchronized boolean needsGameParam(String api) {
        return api != null && gameApis.contains(api);
    }
}
