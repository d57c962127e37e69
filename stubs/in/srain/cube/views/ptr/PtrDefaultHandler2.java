/*
 * Stand-in for PtrDefaultHandler2 of the ultra-pull-to-refresh fork with load more (served by no
 * registry): refresh at the top and load more at the bottom of the content.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    /** True when content can not scroll further down, i.e. pulling it up would show the footer. */
    public static boolean checkContentCanBePulledUp(PtrFrameLayout frame, View content, View footer) {
        return content != null && !content.canScrollVertically(1);
    }

    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return checkContentCanBePulledUp(frame, content, footer);
    }
}
