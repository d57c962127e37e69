/*
 * Stand-in for PtrUIHandler of the ultra-pull-to-refresh library (load-more fork, served by no
 * registry): what a header view hears of the pull.
 */
package in.srain.cube.views.ptr;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

public interface PtrUIHandler {
    /** Back at rest with the header hidden. */
    void onUIReset(PtrFrameLayout frame);

    /** A pull down has started from rest. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    /** The refresh has begun. */
    void onUIRefreshBegin(PtrFrameLayout frame);

    /** refreshComplete was called; the header is about to close. */
    void onUIRefreshComplete(PtrFrameLayout frame);

    /** The header moved; status is one of PtrFrameLayout.PTR_STATUS_*. */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
}
