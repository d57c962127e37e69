/*
 * Keeps static state for shared-element transitions between a list screen and a screen that can
 * move to another item. saveExtras copies the extras of the returning result, storeSharedViews
 * records the list's views keyed by transitionKey, and setExitCallback installs a callback. On
 * Lollipop or later, that callback swaps the mapped shared element to the view for the item the
 * other screen ended on. All state is static, so only one such transition is tracked at a time.
 */
package com.aldatro.bus.base.transition;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedElementHelper {

    /**
     * Set by saveExtras and consumed once by the exit callback, which resets it to null.
     */
    public static Bundle returnExtras = null;

    /**
     * Keyed by transitionKey, for example "item_3"; its contents are replaced wholesale by
     * storeSharedViews.
     */
    private static Map<String, View> sharedViews = null;


    private static View findSharedView(Integer position) {
        if (sharedViews == null || sharedViews.size() == 0) {
            return null;
        } else {
            return sharedViews.get(transitionKey(position));
        }
    }

    public static void saveExtras(Activity activity, int requestCode, Intent data) {
        returnExtras = new Bundle(data.getExtras());
    }

    public static void setExitCallback(Activity activity) {
        if (SharedElementHelper.isLollipopOrLater()) {
            activity.setExitSharedElementCallback(new SharedElementCallback() {

                @Override
                public void onMapSharedElements(List<String> names,
                                                Map<String, View> sharedElements) {
                    if (returnExtras != null) {
                        // getInt returns 0 for a missing key, so absent positions compare equal
                        // and leave the mapping untouched.
                        int startingPosition =
                                returnExtras.getInt("extra_starting_item_position");
                        int currentPosition =
                                returnExtras.getInt("extra_current_item_position");

                        // Example: started at 2 and ended at 5, so names becomes
                        // ["transition_view_hd5"] and the map holds the view stored under
                        // "item_5"; if no view was stored for 5, the default mapping stays.
                        if (startingPosition != currentPosition) {
                            String newTransitionName = transitionViewName(currentPosition);
                            View newSharedElement = findSharedView(currentPosition);
                            if (newSharedElement != null) {
                                names.clear();
                                names.add(newTransitionName);
                                sharedElements.clear();
                                sharedElements.put(newTransitionName, newSharedElement);
                            }
                        }

                        // Cleared so that later exits without a new saveExtras keep the default
                        // mapping.
                        returnExtras = null;
                    }
                }
            });
        }
    }

    public static void storeSharedViews(HashMap<String, View> sharedElements) {
        if (sharedViews == null) {
            sharedViews = new HashMap<String, View>();
        } else {
            sharedViews.clear();
        }

        sharedViews.putAll(sharedElements);
    }

    public static void clearSharedViews() {
        if (sharedViews != null) {
            sharedViews.clear();
        }
    }

    /**
     * Key under which the shared view for the given position is stored.
     */
    public static String transitionKey(int viewPosition) {
        return "item_" + viewPosition;
    }

    /**
     * Returns true if {@link Build.VERSION} is {@link Build.VERSION_CODES#LOLLIPOP} or
     * later.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Transition name of the view at the given position. Used for shared
     * element transitions.
     */
    public static String transitionViewName(int viewPosition) {
        return String.format("transition_view_hd%1$d", viewPosition);
    }
}
