package com.evvenix.base;

/**
 * An {@link AppState} callback for the app coming back to the front.
 */
public abstract class HomeFrontListener extends AppState {

    public abstract void onHomeFront();

    @Override
    public void onResumeFromBackground() {
        onHomeFront();
    }
}
