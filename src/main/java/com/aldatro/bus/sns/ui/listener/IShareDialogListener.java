/*
 * Receives share-dialog results: an action with its ShareDialogAction type, a toggle flag, and two
 * deprecated int-only events.
 */
package com.aldatro.bus.sns.ui.listener;

public interface IShareDialogListener {

    void onShareAction(int action, ShareDialogAction actionType);
    void onShareToggle(int action, boolean flag);

    @Deprecated
    void onShareDeprecatedClick(int i);
    @Deprecated
    void onShareDeprecatedAction(int i);

    /**
     * Lists the platform share targets first, then the copy, browser, collection, report and
     * delete entries.
     */
    enum ShareDialogAction {
        CLICK_WX_FRIEND,
        CLICK_WX_MOMENTS,
        CLICK_QQ,
        CLICK_Q_ZONE,
        CLICK_SINA,

        CLICK_COPY,
        CLICK_BROWSER,
        CLICK_COLLECTION,
        CLICK_REPORT,
        CLICK_DELETE,
    }
}
