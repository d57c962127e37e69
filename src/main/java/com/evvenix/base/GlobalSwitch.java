/*
 * Process-wide on/off flag held in a static field, off until setEnabled(true) is called.
 */
package com.evvenix.base;

public class GlobalSwitch {

    private static boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        GlobalSwitch.enabled = enabled;
    }

}
