/*
 * Shows a share sheet whose buttons report taps to an IShareDialogListener as ShareDialogAction
 * values, each tagged with the request code given to showAt. Callers configure it through the
 * setters. Each setter stores its value so onViewCreated can apply it when the view is built. Most
 * setters also update the live view when the dialog is already added and showing. onViewCreated
 * applies a remote config switch for the third-party rows first, then the hide flags, then the
 * collected state, so later steps win where they touch the same view. One shared click listener,
 * built in onCreate, serves every button.
 */
package com.aldatro.bus.sns.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldatro.bus.base.RemoteConfig;
import com.aldatro.bus.base.dialog.BusBaseDialog;
import com.aldatro.bus.sns.R;
import com.aldatro.bus.sns.ui.listener.IShareDialogListener;

public class ShareDialog extends BusBaseDialog {

    /**
     * May stay null; share taps are then ignored, and only the close button still does something.
     */
    private IShareDialogListener listener;
    /**
     * Built in onCreate, which the fragment lifecycle runs before onViewCreated attaches it to the
     * buttons; creating it later would attach null.
     */
    private View.OnClickListener clickListener;

    private View dividerLine;
    private LinearLayout otherLayout;
    private TextView deleteView;
    private TextView collectionView;
    private TextView reportView;
    private TextView messageView;
    private TextView copyView;
    private LinearLayout thirdLayout;
    private LinearLayout thirdLayout2;

    /**
     * These flags and the message outlive the view, so values set before the dialog is shown are
     * applied in onViewCreated.
     */
    private boolean hideCopy;
    private boolean hideShare;
    private boolean hideDelete;
    private boolean hideReport;
    private boolean collected;
    private String message;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initClickListener();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        dividerLine = view.findViewById(R.id.dialog_share_line);
        otherLayout = (LinearLayout) view.findViewById(R.id.dialog_other_layout);

        deleteView = (TextView) view.findViewById(R.id.dialog_delete);
        collectionView = (TextView) view.findViewById(R.id.dialog_collection);
        reportView = (TextView) view.findViewById(R.id.dialog_report);
        messageView = (TextView) view.findViewById(R.id.dialog_message);
        copyView = (TextView) view.findViewById(R.id.dialog_copy);

        thirdLayout = (LinearLayout) view.findViewById(R.id.dialog_third_layout);
        thirdLayout2 = (LinearLayout) view.findViewById(R.id.dialog_third_layout2);

        view.findViewById(R.id.dialog_wechat).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_wechat_circle).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_sina).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_qq).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_qzone).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_explorer).setOnClickListener(clickListener);
        view.findViewById(R.id.dialog_report).setOnClickListener(clickListener);

        view.findViewById(R.id.close_dialog).setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
        collectionView.setOnClickListener(clickListener);
        reportView.setOnClickListener(clickListener);
        copyView.setOnClickListener(clickListener);

        // A config value of exactly "0" hides both third-party rows and the divider and puts a
        // fixed label in the message view. Any other value, null included, shows them and uses
        // message only when it is non-empty.
        String verifyShare = RemoteConfig.getInstance().getConfig2("f_verify_thirdShare");
        if ("0".equals(verifyShare)) {
            thirdLayout.setVisibility(View.GONE);
            thirdLayout2.setVisibility(View.GONE);

            dividerLine.setVisibility(View.GONE);

            messageView.setText("收藏举报");
        } else {
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
            }

            thirdLayout.setVisibility(View.VISIBLE);
            thirdLayout2.setVisibility(View.VISIBLE);

            dividerLine.setVisibility(View.VISIBLE);
        }

        // Runs after the config check, so it decides the divider's final visibility. With
        // hideShare false the divider becomes visible again even when the config value was "0".
        if (hideShare) {
            dividerLine.setVisibility(View.GONE);
            otherLayout.setVisibility(View.GONE);
        } else {
            dividerLine.setVisibility(View.VISIBLE);
            otherLayout.setVisibility(View.VISIBLE);

            if (hideDelete) {
                // INVISIBLE keeps the delete slot's space, so the other items in the row do not
                // shift.
                deleteView.setVisibility(View.INVISIBLE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }

            if (hideReport) {
                reportView.setVisibility(View.GONE);

                // invisible spacer keeps the remaining items in their slots
                View tmpView = new View(getContext());
                // MATCH_PARENT height with weight 1 makes the spacer claim the same share of the
                // row's width that the gone report item would have taken.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tmpView.setVisibility(View.INVISIBLE);
                params.weight = 1;
                tmpView.setLayoutParams(params);
                ((LinearLayout) reportView.getParent()).addView(tmpView);
            } else {
                reportView.setVisibility(View.VISIBLE);
            }
        }

        if (hideCopy) {
            copyView.setVisibility(View.INVISIBLE);
        } else {
            copyView.setVisibility(View.VISIBLE);
        }

        // Reapplies the stored collected flag now that collectionView exists; before this point
        // setCollected could only store it.
        setCollected(collected);
    }

    /**
     * The request code is echoed back to the listener with every share action, so callers can tell
     * several uses of one dialog apart.
     */
    public void showAt(FragmentActivity activity, int request) {
        show(activity);
        requestCode = request;
    }

    /**
     * Stored for onViewCreated; on a showing dialog an empty message leaves the current text as it
     * is.
     */
    public void setMessage(String msg) {
        message = msg;

        if (isAdded() && isShowing2()) {
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
            }
        }
    }

    public void setListener(IShareDialogListener listener) {
        this.listener = listener;
    }

    /**
     * On a showing dialog only true changes the live view; false just stores the flag, which takes
     * effect the next time the view is created.
     */
    public void setHideCopy(boolean hide) {
        hideCopy = hide;

        if (isAdded() && isShowing2()) {
            if (hideCopy) {
                copyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The live update touches only the divider and the other row; the delete and report flags are
     * applied in onViewCreated alone.
     */
    public void setHideShare(boolean hide) {
        this.hideShare = hide;

        if (isAdded() && isShowing2()) {
            if (this.hideShare) {
                dividerLine.setVisibility(View.GONE);
                otherLayout.setVisibility(View.GONE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setHideDelete(boolean hide) {
        hideDelete = hide;

        if (isAdded() && isShowing2()) {
            if (hide) {
                deleteView.setVisibility(View.INVISIBLE);
            } else {
                deleteView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On a live dialog this uses INVISIBLE, keeping the report slot's space, while onViewCreated
     * uses GONE plus a spacer.
     */
    public void setHideReport(boolean hide) {
        hideReport = hide;

        if (isAdded() && isShowing2()) {
            if (hide) {
                reportView.setVisibility(View.INVISIBLE);
            } else {
                reportView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The null check lets this run before onViewCreated; selected state and label both follow the
     * flag.
     */
    public void setCollected(boolean collected) {
        this.collected = collected;

        if (collectionView != null) {
            collectionView.setSelected(this.collected);
            if (this.collected) {
                collectionView.setText("已收藏");
            } else {
                collectionView.setText("收藏");
            }
        }
    }

    /**
     * Each button id maps to one ShareDialogAction, forwarded with requestCode; the close button
     * dismisses instead of notifying the listener.
     */
    private void initClickListener() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.dialog_wechat) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_WX_FRIEND);
                    }
                } else if (id == R.id.dialog_wechat_circle) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_WX_MOMENTS);
                    }
                } else if (id == R.id.dialog_sina) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_SINA);
                    }
                } else if (id == R.id.dialog_qq) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_QQ);
                    }
                } else if (id == R.id.dialog_qzone) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_Q_ZONE);
                    }
                } else if (id == R.id.dialog_copy) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_COPY);
                    }
                } else if (id == R.id.dialog_collection) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_COLLECTION);
                    }
                } else if (id == R.id.dialog_delete) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_DELETE);
                    }
                } else if (id == R.id.dialog_explorer) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_BROWSER);
                    }
                } else if (id == R.id.dialog_report) {
                    if (listener != null) {
                        listener.onShareAction(requestCode, IShareDialogListener.ShareDialogAction.CLICK_REPORT);
                    }
                } else if (id == R.id.close_dialog) {
                    dismiss();
                }
            }
        };
    }
}
