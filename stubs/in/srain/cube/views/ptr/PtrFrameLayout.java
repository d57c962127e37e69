/*
 * Stand-in for PtrFrameLayout of the ultra-pull-to-refresh fork with load more (Mode, setMode,
 * setLoadMoreEnabled), which no registry serves: the app's members only, doing the real pull.
 */
package in.srain.cube.views.ptr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one content view with a header above it and an optional footer below it. Dragging the
 * content down (while the handler allows it) moves it by the finger's travel divided by the
 * resistance and shows the header; released past header height x ratio it refreshes, and the
 * header stays open until refreshComplete. Dragging it up at its end (with a PtrHandler2, in a load
 * more mode, load more enabled) shows the footer and, released past footer height x ratio, loads
 * more until refreshComplete.
 */
public class PtrFrameLayout extends ViewGroup {

    /** Which pulls are allowed. */
    public enum Mode {
        NONE, REFRESH, LOAD_MORE, BOTH
    }

    public static final byte PTR_STATUS_INIT = 1;
    public static final byte PTR_STATUS_PREPARE = 2;
    public static final byte PTR_STATUS_LOADING = 3;
    public static final byte PTR_STATUS_COMPLETE = 4;

    private static final int DEFAULT_PULL_HEIGHT_DP = 56;

    private View headerView;
    private View contentView;
    private View footerView;
    private final List<PtrUIHandler> uiHandlers = new ArrayList<>();
    private PtrHandler ptrHandler;

    private Mode mode = Mode.BOTH;
    private boolean loadMoreEnabled = true;
    private float resistance = 1.7f;
    private float ratioOfHeaderHeightToRefresh = 1.2f;
    private int durationToClose = 200;
    private int durationToCloseHeader = 1000;
    private boolean pullToRefresh = false;
    private boolean keepHeaderWhenRefresh = true;

    private byte status = PTR_STATUS_INIT;
    private boolean loadingMore;
    /** Content offset: above 0 the header shows, below 0 the footer. */
    private int currentPos;
    private float dragPos;
    private final PtrIndicator indicator = new PtrIndicator();

    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean underTouch;
    private boolean dragging;
    private ValueAnimator animator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This stub reads only the touch slop here. The library's constructor also reads its ptr_ XML
     * attributes (header and content ids, resistance, refresh ratio, close durations, pull to
     * refresh, keep header). Those attributes are ignored here, so these values can only be
     * changed through the setters.
     */
    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // One child is the content; with two, the first is the header.
        int count = getChildCount();
        if (count == 1) {
            contentView = getChildAt(0);
        } else if (count >= 2) {
            headerView = getChildAt(0);
            contentView = getChildAt(1);
        }
    }

    // ---- settings ----

    public void setHeaderView(View header) {
        if (headerView != null && header != null && headerView != header) {
            removeView(headerView);
        }
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp == null) {
            lp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            header.setLayoutParams(lp);
        }
        headerView = header;
        addView(header);
    }

    public View getHeaderView() {
        return headerView;
    }

    /** The view shown under the content while loading more. */
    public void setFooterView(View footer) {
        if (footerView != null && footer != null && footerView != footer) {
            removeView(footerView);
        }
        ViewGroup.LayoutParams lp = footer.getLayoutParams();
        if (lp == null) {
            lp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            footer.setLayoutParams(lp);
        }
        footerView = footer;
        addView(footer);
    }

    public View getContentView() {
        return contentView;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (handler != null && !uiHandlers.contains(handler)) {
            uiHandlers.add(handler);
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        ratioOfHeaderHeightToRefresh = ratio;
    }

    /** Duration of the scroll back when a pull is released short of refreshing, or after load more. */
    public void setDurationToClose(int duration) {
        durationToClose = duration;
    }

    /** Duration of closing the header after refreshComplete. */
    public void setDurationToCloseHeader(int duration) {
        durationToCloseHeader = duration;
    }

    /** True: refresh as soon as the pull passes the line; false: on release past it. */
    public void setPullToRefresh(boolean pullToRefresh) {
        this.pullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        keepHeaderWhenRefresh = keep;
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.NONE : mode;
    }

    public Mode getMode() {
        return mode;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return status == PTR_STATUS_LOADING;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    // ---- refresh ----

    /** Opens the header and refreshes; with atOnce the handler is called before the header opens. */
    public void autoRefresh(boolean atOnce) {
        if (status != PTR_STATUS_INIT || loadingMore) {
            return;
        }
        stopAnimation();
        status = PTR_STATUS_PREPARE;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshPrepare(this);
        }
        if (atOnce) {
            performRefresh();
            animateTo(keepHeaderWhenRefresh ? getHeaderHeight() : 0, durationToClose, null);
        } else {
            animateTo(keepHeaderWhenRefresh ? getHeaderHeight() : 0, durationToClose, new Runnable() {
                @Override
                public void run() {
                    performRefresh();
                }
            });
        }
    }

    public void autoRefresh() {
        autoRefresh(true);
    }

    /** Ends a refresh (closing the header) or a load more (closing the footer). */
    public void refreshComplete() {
        if (loadingMore) {
            loadingMore = false;
            if (!underTouch) {
                animateTo(0, durationToClose, null);
            }
        }
        if (status == PTR_STATUS_LOADING) {
            status = PTR_STATUS_COMPLETE;
            for (PtrUIHandler h : uiHandlers) {
                h.onUIRefreshComplete(this);
            }
            if (currentPos == 0) {
                reset();
            } else if (!underTouch) {
                animateTo(0, durationToCloseHeader, null);
            }
        }
    }

    private void performRefresh() {
        status = PTR_STATUS_LOADING;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIRefreshBegin(this);
        }
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    private void performLoadMore() {
        loadingMore = true;
        ((PtrHandler2) ptrHandler).onLoadMoreBegin(this);
    }

    private void reset() {
        status = PTR_STATUS_INIT;
        for (PtrUIHandler h : uiHandlers) {
            h.onUIReset(this);
        }
    }

    private boolean canPullDown() {
        return (mode == Mode.REFRESH || mode == Mode.BOTH) && !loadingMore && ptrHandler != null
                && ptrHandler.checkCanDoRefresh(this, contentView, headerView);
    }

    private boolean canPullUp() {
        return (mode == Mode.LOAD_MORE || mode == Mode.BOTH) && loadMoreEnabled && !loadingMore
                && status == PTR_STATUS_INIT && ptrHandler instanceof PtrHandler2
                && ((PtrHandler2) ptrHandler).checkCanDoLoadMore(this, contentView, footerView);
    }

    private int defaultPullHeight() {
        return (int) (DEFAULT_PULL_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
    }

    private int getHeaderHeight() {
        return headerView != null && headerView.getMeasuredHeight() > 0 ? headerView.getMeasuredHeight() : defaultPullHeight();
    }

    private int getFooterHeight() {
        return footerView != null && footerView.getMeasuredHeight() > 0 ? footerView.getMeasuredHeight() : defaultPullHeight();
    }

    private int getOffsetToRefresh() {
        return Math.max(1, (int) (getHeaderHeight() * ratioOfHeaderHeightToRefresh));
    }

    private int getOffsetToLoadMore() {
        return Math.max(1, (int) (getFooterHeight() * ratioOfHeaderHeightToRefresh));
    }

    // ---- moving ----

    private void moveTo(int pos) {
        int delta = pos - currentPos;
        if (delta == 0) {
            return;
        }
        if (currentPos == 0 && pos > 0 && status == PTR_STATUS_INIT) {
            status = PTR_STATUS_PREPARE;
            for (PtrUIHandler h : uiHandlers) {
                h.onUIRefreshPrepare(this);
            }
        }
        if (headerView != null) headerView.offsetTopAndBottom(delta);
        if (contentView != null) contentView.offsetTopAndBottom(delta);
        if (footerView != null) footerView.offsetTopAndBottom(delta);
        currentPos = pos;
        if (pos >= 0 || delta < 0 && pos - delta > 0) {
            indicator.setOffsetToRefresh(getOffsetToRefresh());
            indicator.setCurrentPos(Math.max(0, pos));
            for (PtrUIHandler h : uiHandlers) {
                h.onUIPositionChange(this, underTouch, status, indicator);
            }
        }
        if (pullToRefresh && underTouch && status == PTR_STATUS_PREPARE && pos >= getOffsetToRefresh()) {
            performRefresh();
        }
        if (pos == 0 && (status == PTR_STATUS_PREPARE || status == PTR_STATUS_COMPLETE)) {
            reset();
        }
        invalidate();
    }

    private void animateTo(int target, int duration, final Runnable onEnd) {
        stopAnimation();
        if (target == currentPos) {
            if (onEnd != null) onEnd.run();
            return;
        }
        final ValueAnimator a = ValueAnimator.ofInt(currentPos, target);
        a.setDuration(Math.max(0, duration));
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                if (animator == a) moveTo((Integer) va.getAnimatedValue());
            }
        });
        final int end = target;
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animator != a) return;
                animator = null;
                moveTo(end);
                if (onEnd != null) onEnd.run();
            }
        });
        animator = a;
        a.start();
    }

    private void stopAnimation() {
        ValueAnimator a = animator;
        animator = null;
        if (a != null) a.cancel();
    }

    private void onRelease() {
        if (currentPos > 0) {
            if (status == PTR_STATUS_PREPARE && currentPos >= getOffsetToRefresh()) {
                performRefresh();
            }
            if (status == PTR_STATUS_LOADING && keepHeaderWhenRefresh) {
                animateTo(Math.min(currentPos, getHeaderHeight()), durationToClose, null);
            } else {
                animateTo(0, status == PTR_STATUS_COMPLETE ? durationToCloseHeader : durationToClose, null);
            }
        } else if (currentPos < 0) {
            if (!loadingMore && -currentPos >= getOffsetToLoadMore()) {
                performLoadMore();
            }
            animateTo(loadingMore && footerView != null ? -Math.min(-currentPos, getFooterHeight()) : 0, durationToClose, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!isEnabled() || contentView == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                underTouch = true;
                dragging = false;
                downY = lastY = e.getY();
                dragPos = currentPos;
                stopAnimation();
                super.dispatchTouchEvent(e);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = e.getY();
                float dy = y - lastY;
                if (!dragging && Math.abs(y - downY) < touchSlop) {
                    return super.dispatchTouchEvent(e);
                }
                lastY = y;
                boolean moveDown = dy > 0;
                if (currentPos > 0 || (currentPos == 0 && moveDown && canPullDown())) {
                    startDrag(e);
                    dragPos = Math.max(0f, dragPos + dy / resistance);
                    moveTo((int) dragPos);
                    return true;
                }
                if (currentPos < 0 || (currentPos == 0 && !moveDown && dy != 0 && canPullUp())) {
                    startDrag(e);
                    dragPos = Math.min(0f, dragPos + dy / resistance);
                    moveTo((int) dragPos);
                    return true;
                }
                dragPos = currentPos;
                return super.dispatchTouchEvent(e);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                underTouch = false;
                if (currentPos != 0 || status == PTR_STATUS_COMPLETE) {
                    onRelease();
                }
                if (dragging) {
                    dragging = false;
                    return true;
                }
                return super.dispatchTouchEvent(e);
            default:
                return super.dispatchTouchEvent(e);
        }
    }

    /** The first drag move takes the gesture from the children. */
    private void startDrag(MotionEvent e) {
        if (dragging) return;
        dragging = true;
        MotionEvent cancel = MotionEvent.obtain(e);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    // ---- layout ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, w, 0, h, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + currentPos;
        int contentBottom = top;
        if (contentView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) contentView.getLayoutParams();
            int cl = left + lp.leftMargin;
            int ct = top + lp.topMargin;
            contentView.layout(cl, ct, cl + contentView.getMeasuredWidth(), ct + contentView.getMeasuredHeight());
            contentBottom = ct + contentView.getMeasuredHeight() + lp.bottomMargin;
        }
        if (headerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) headerView.getLayoutParams();
            int hl = left + lp.leftMargin;
            int hb = top - lp.bottomMargin;
            headerView.layout(hl, hb - headerView.getMeasuredHeight(), hl + headerView.getMeasuredWidth(), hb);
        }
        if (footerView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();
            int fl = left + lp.leftMargin;
            int ft = contentBottom + lp.topMargin;
            footerView.layout(fl, ft, fl + footerView.getMeasuredWidth(), ft + footerView.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
