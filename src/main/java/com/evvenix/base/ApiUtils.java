package com.evvenix.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Which API methods are sent to {@link ApiMethods#osVersion} with their params in the URL once
 * the app has switched. None unless configured.
 */
public class ApiUtils {

    private static final Set<String> specialApis = new HashSet<String>();

    public static synchronized void addSpecialApi(String api) {
        specialApis.add(api);
    }

    public static synchronized boolean isSpecialApi(String api) {
        return api != null && specialApis.contains(api);
    }
}
