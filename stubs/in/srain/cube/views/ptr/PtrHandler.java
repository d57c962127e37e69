/*
 * Stand-in for the refresh handler of the ultra-pull-to-refresh library with load more (the fork the
 * app was written against is served by no registry); only what the app and its pull layout use.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {
    /** Whether the content may be pulled down now (usually: it is scrolled to its top). */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The pull was released past the refresh line, or autoRefresh started: load the first page. */
    void onRefreshBegin(PtrFrameLayout frame);
}
