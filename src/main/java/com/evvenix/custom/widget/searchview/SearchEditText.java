/*
 * Builds a search field in code: a horizontal row holding a leading icon and a single-line
 * EditText, with a SearchIconPanel pinned to the right that shows a delete icon while the field
 * has text. The constructors all run initLayout, which reads theme colors, creates and adds the
 * views, and finally applies the current mode through setMode. Typed text goes through a
 * TextWatcher that caps its length via a weakly held Handler and switches the panel's icons. The
 * keyboard search action and picker-mode taps are passed out through OnSearchListener and
 * OnEditClickListener, which may be set at any time after construction.
 */
package com.evvenix.custom.widget.searchview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class SearchEditText extends RelativeLayout implements SearchIconPanel.OnIconSelectedListener {
    /**
     * -1 equals LayoutParams.MATCH_PARENT, so the inner row is given the full width.
     */
    private int width = -1;
    private int minHeight;
    /**
     * Longest text kept; anything longer is cut back to this many characters by TextUpdateHandler.
     */
    private int maxLength = 10;
    /**
     * Drawable names are resolved at runtime with ViewUtil.getDrawableId, which looks them up in
     * the app's package.
     */
    private String iconName = "search_icon";
    private String backgroundName = "search_bg";
    private int hintColor;
    private int textColor;
    private String hint = "搜索";
    private float textSize = 14f;

    public static final int MODE_EDIT = 1;
    public static final int MODE_PICKER = 2;

    /**
     * Only MODE_EDIT and MODE_PICKER change any listeners; other values are stored but have no
     * effect.
     */
    private int mode = MODE_EDIT;
    private TextUpdateHandler handler;
    private ImageView iconView;
    private EditText editText;
    private SearchIconPanel iconPanel;

    private OnSearchListener searchListener;
    private OnEditClickListener editClickListener;

    public SearchEditText(Context context) {
        super(context);
        initLayout();
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        // These two colors are replaced straight away by loadStyleAttributes.
        minHeight = ViewUtil.dpToPx(getContext(), 32);
        hintColor = Color.parseColor("#a6a6a6");
        textColor = Color.parseColor("#808080");

        // Must run before initEditText, which applies textColor and hintColor to the field.
        loadStyleAttributes();
        // Created before the watcher can fire, since the watcher posts truncation messages to it.
        handler = new TextUpdateHandler(this);

        setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout innerLayout = new LinearLayout(getContext());
        innerLayout.setOrientation(LinearLayout.HORIZONTAL);
        innerLayout.setGravity(Gravity.CENTER);
        setBackgroundResource(ViewUtil.getDrawableId(getContext(), backgroundName));

        // During construction there are usually no layout params yet, so new ones are made; width
        // and height are then set either way.
        LayoutParams thisParams = (LayoutParams) getLayoutParams();
        if (thisParams == null) {
            thisParams = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        }
        setMinimumHeight(minHeight);
        thisParams.width = width;
        thisParams.height = LayoutParams.WRAP_CONTENT;
        thisParams.setMargins(0, ViewUtil.dpToPx(getContext(), 6), 0, 0);

        // Icon height follows the line height of slightly smaller text than the edit field
        int textHeight = ViewUtil.getTextHeight(ViewUtil.spToPx(getContext(), textSize) - ViewUtil.dpToPx(getContext(), 2.5f));
        // The watcher added in initEditText calls iconPanel, which is only assigned further down,
        // so no text may be set on the field before then.
        initIcon();
        initEditText();

        // The icon is as tall as the computed text line, and adjustViewBounds scales its width to
        // keep the drawable's aspect ratio.
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, textHeight);
        iconParams.setMargins(ViewUtil.dpToPx(getContext(), 10), ViewUtil.dpToPx(getContext(), 0.5f), ViewUtil.dpToPx(getContext(), 4), 0);
        innerLayout.addView(iconView, iconParams);

        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editParams.setMargins(0, 0, ViewUtil.dpToPx(getContext(), 5), 0);
        innerLayout.addView(editText, editParams);

        addView(innerLayout, thisParams);

        iconPanel = new SearchIconPanel(getContext());
        iconPanel.setMargins(ViewUtil.dpToPx(getContext(), 20), ViewUtil.dpToPx(getContext(), 8), ViewUtil.dpToPx(getContext(), 15), ViewUtil.dpToPx(getContext(), 5));
        iconPanel.setOnIconClickListener(this);
        // The panel is minHeight (32dp) tall and aligned right, so it sits over the right end of
        // the inner row.
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, minHeight);
        panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(iconPanel.getContainer(), panelParams);

        // Installs the root click listener; the field itself was already configured for the same
        // mode in initEditText.
        setMode(mode);
    }

    /**
     * Looks up two theme attributes by name in the app's package: index 0 becomes textColor and
     * index 1 hintColor, each falling back to -1 when the theme does not set it.
     */
    private void loadStyleAttributes() {
        final TypedArray a = getContext().obtainStyledAttributes(new int[]{
                ViewUtil.getAttrId(getContext(), "t_1"),
                ViewUtil.getAttrId(getContext(), "t_2")
        });
        textColor = a.getColor(0, -1);
        hintColor = a.getColor(1, -1);
        // Returns the TypedArray to the framework's pool; it must not be read after this.
        a.recycle();
    }

    private void initEditText() {
        if (editText == null) {
            editText = new EditText(getContext());
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        editText.setPadding(0, 0, 0, 0);
        editText.setLayoutParams(params);
        editText.setSingleLine(true);
        // setBackground exists from API 16; older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            editText.setBackground(null);
        } else {
            editText.setBackgroundDrawable(null);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final int length = s.length();
                // Example with maxLength 10: an 11th character gives length 11, so the first 10
                // are posted; the handler's setText runs this watcher again with length 10, which
                // then shows the delete icon.
                if (length >= maxLength + 1) {
                    // Truncate to maxLength outside of this callback
                    Message msg = handler.obtainMessage();
                    msg.obj = s.subSequence(0, maxLength);
                    msg.sendToTarget();
                } else if (length == 0) {
                    // No icon has key -1, so every panel icon is hidden while the field is empty.
                    iconPanel.showIcon(-1);
                } else {
                    iconPanel.showIcon(SearchIconPanel.DELETE);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean result = false;
                // The search action is reported as handled even when no listener is set; other
                // actions return false and are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchListener != null) {
                        ViewUtil.hideKeyboard(getContext(), textView);
                        searchListener.onSearch(editText, textView.getText().toString());
                    }
                    result = true;
                }
                return result;
            }
        });
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        editText.setGravity(Gravity.CENTER | Gravity.START);
        editText.setHint(hint);
        editText.setHintTextColor(hintColor);
        editText.setTextColor(textColor);
        // setMode later repeats this per-mode setup and also sets the root's click listener.
        switch (mode) {
            case MODE_EDIT:
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setCursorVisible(true);
                editText.setOnClickListener(null);
                break;
            case MODE_PICKER:
                editText.setInputType(InputType.TYPE_NULL);
                editText.setCursorVisible(false);
                editText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editClickListener != null) {
                            editClickListener.onEditClick(editText);
                        }
                    }
                });
                break;
        }
    }

    private void initIcon() {
        if (iconView == null) {
            iconView = new ImageView(getContext());
        }
        iconView.setAdjustViewBounds(true);
        iconView.setImageResource(ViewUtil.getDrawableId(getContext(), iconName));
    }

    @Override
    public void onIconSelected(int which) {
        switch (which) {
            case 0:
                editText.setText("");
                ViewUtil.showKeyboard(getContext(), editText);
                break;
            case 1:
                ViewUtil.hideKeyboard(getContext(), editText);
                break;
        }
    }

    /**
     * Sets the mode and rewires clicks for it. MODE_EDIT makes a tap on the root focus the field
     * and open the keyboard; MODE_PICKER makes the field non-editable.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (this.mode) {
            case MODE_EDIT:
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtil.showKeyboard(getContext(), editText);
                    }
                });
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setCursorVisible(true);
                editText.setOnClickListener(null);
                break;
            case MODE_PICKER:
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editClickListener != null) {
                            editClickListener.onEditClick(editText);
                        }
                    }
                });
                // TYPE_NULL stops keyboard editing. Taps on both the root and the field go to
                // editClickListener, checked for null at tap time so it can be set later.
                editText.setInputType(InputType.TYPE_NULL);
                editText.setCursorVisible(false);
                editText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editClickListener != null) {
                            editClickListener.onEditClick(editText);
                        }
                    }
                });
                break;
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setEditClickListener(OnEditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public interface OnSearchListener {
        void onSearch(EditText editText, String s);
    }

    public interface OnEditClickListener {
        void onEditClick(EditText editText);
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the view alive; the
     * Handler uses the looper of the thread that built the view.
     */
    private static class TextUpdateHandler extends Handler {
        private WeakReference<SearchEditText> ownerRef;

        private TextUpdateHandler(SearchEditText owner) {
            ownerRef = new WeakReference<SearchEditText>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // Skips the update when the message carries no text or the view has already been
            // collected.
            if (msg != null && msg.obj != null && ownerRef.get() != null) {
                ownerRef.get().editText.setText(msg.obj.toString());
                // Puts the caret after the truncated text instead of at the start.
                ownerRef.get().editText.setSelection(msg.obj.toString().length());
            }
        }
    }
}
