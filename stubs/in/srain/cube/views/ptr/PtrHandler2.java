/*
 * Stand-in for the load-more handler of the ultra-pull-to-refresh fork with load more (served by no
 * registry): a PtrHandler that can also be pulled up at the bottom of its content.
 */
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {
    /** Whether the content may be pulled up now (usually: it is scrolled to its end). */
    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    /** The pull up was released past the load-more line: load the next page. */
    void onLoadMoreBegin(PtrFrameLayout frame);
}
