package com.aldatro.bus.sns.ui.view.pullToRefresh;

import com.evvenix.bean.BaseBean;

/**
 * One part of a detail screen (its header, comment list or bottom input) that draws into the
 * screen's list fragment. It keeps the item it shows and the fragment; the lifecycle hooks do
 * nothing until a part overrides them. onStart binds the part and onDestroyView / destroy unbind
 * it.
 */
public class ItemHolder {
    protected BaseBean data;
    protected AbstractRecyclerViewFragment refreshView;

    public void setData(BaseBean data) {
        this.data = data;
    }

    public BaseBean getData() {
        return data;
    }

    /** The list fragment the part draws into. */
    public void setFragment(AbstractRecyclerViewFragment fragment) {
        this.refreshView = fragment;
    }

    public AbstractRecyclerViewFragment getRefreshView() {
        return refreshView;
    }

    public void initView() {
    }

    public void onStart() {
        onBind();
    }

    public void onBind() {
    }

    public void onUnbind() {
    }

    public void show() {
    }

    public void play() {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void release() {
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        resume();
    }

    public void onRecycle() {
    }

    public void onDestroyView() {
        onUnbind();
    }

    public void destroy() {
        onUnbind();
        release();
    }
}
