/*
 * Receives the list of paths that were selected.
 */
package com.aldatro.bus.sns.ui.listener;

import java.util.ArrayList;

public interface ImagePathsListener {
    void onPathsSelected(ArrayList<String> paths);
}
