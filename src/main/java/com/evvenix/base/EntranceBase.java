package com.evvenix.base;

/**
 * The app's entrance page handler, held by {@link AppManager#getPageHandler()}; told to redraw
 * itself after the day/night theme changes.
 */
public abstract class EntranceBase {

    public abstract void refreshTheme();
}
