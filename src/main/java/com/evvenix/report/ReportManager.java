package com.evvenix.report;

/**
 * Process-wide holder for a single ActivityEventListener, which may be null until set.
 */
public class ReportManager {

    private ActivityEventListener listener;

    private static ReportManager instance;

    public static ReportManager getInstance() {
        // Double-checked creation; the field is not volatile, so only the locked path guarantees a
        // single construction.
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager();
                }
            }
        }

        return instance;
    }

    private ReportManager() {

    }

    public ActivityEventListener getListener() {
        return listener;
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setListener(ActivityEventListener listener) {
        this.listener = listener;
    }
}
