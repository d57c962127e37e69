/*
 * Stand-in for PtrIndicator of the ultra-pull-to-refresh library (load-more fork, served by no
 * registry): where the header is and where the refresh line lies, as PtrFrameLayout reports them.
 */
package in.srain.cube.views.ptr.indicator;

public class PtrIndicator {
    private int currentPosY;
    private int lastPosY;
    private int offsetToRefresh;

    public void setCurrentPos(int pos) {
        lastPosY = currentPosY;
        currentPosY = pos;
    }

    public void setOffsetToRefresh(int offset) {
        offsetToRefresh = offset;
    }

    public int getCurrentPosY() {
        return currentPosY;
    }

    public int getLastPosY() {
        return lastPosY;
    }

    public int getOffsetToRefresh() {
        return offsetToRefresh;
    }

    public boolean isOverOffsetToRefresh() {
        return currentPosY >= offsetToRefresh;
    }
}
