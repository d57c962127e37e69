package com.aldatro.bus.base.callback;

/**
 * ItemAction 事件回调
 */

public interface ItemActionListener {
    /**
     * 展示
     */
    void onShow(int item_id);

    /**
     * 隐藏
     */
    void onHide(int item_id);

    /**
     * 视频开始播放
     */
    void onPlay(int item_id);

    /**
     * 视频停止播放
     */
    void onStop(int item_id);

    /**
     * A dialog's change was saved (NickNameDialog, SexualDialog); request_code is the one given to setCallback
     */
    void onSuccess(int request_code);

    /**
     * A dialog was closed without a change
     */
    void onClose(int request_code);
}
