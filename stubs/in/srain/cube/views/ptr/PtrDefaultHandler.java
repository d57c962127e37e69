/*
 * Stand-in for PtrDefaultHandler of the ultra-pull-to-refresh library (load-more fork, served by no
 * registry): a refresh handler that allows the pull while the content is at its top.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    /** True when content can not scroll further up, i.e. pulling it down would show the header. */
    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
