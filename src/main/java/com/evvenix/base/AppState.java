package com.evvenix.base;

/**
 * Shared app-state callback held in {@link StateHolder#state}; told when the app returns from the
 * background.
 */
public abstract class AppState {

    public abstract void onResumeFromBackground();
}
