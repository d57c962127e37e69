/*
 * A four-box code entry widget. An EditText takes the typing, and each text change redraws four
 * TextViews with one character per box. Once the text holds at least four characters, a listener
 * is called with it. Every constructor inflates and sizes the inner layout the same way, and
 * setKeyboardVisible shows or hides the soft keyboard for the edit field.
 */
package com.fenvaza;

import android.content.Context;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.common.KeyboardUtils;
import com.evvenix.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class InputLayout extends RelativeLayout {

    private EditText editText;
    private TextView firstText, secondText, thirdText, fourthText;
    private OnInputCompleteListener inputListener;
    /**
     * The list order sets which box shows which character: index i shows the i-th character of the
     * trimmed text.
     */
    private List<TextView> textViews;

    public void setInputListener(OnInputCompleteListener l) {
        inputListener = l;
    }

    public InputLayout(Context context) {
        super(context);
        initViews();
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = 21)
    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        // The view is inflated with no parent so it can be added below with explicit 230 by 46 dp
        // params, converted to pixels.
        View view = inflate(getContext(), R.layout.view_input, null);
        LayoutParams params =
                new LayoutParams(DensityUtils.dip2px(getContext(), 230), DensityUtils.dip2px(getContext(), 46));
        addView(view, params);
        firstText = (TextView) view.findViewById(R.id.input_text1);
        secondText = (TextView) view.findViewById(R.id.input_text2);
        thirdText = (TextView) view.findViewById(R.id.input_text3);
        fourthText = (TextView) view.findViewById(R.id.input_text4);
        editText = (EditText) view.findViewById(R.id.input_edit);
        textViews = new ArrayList<>();
        textViews.add(firstText);
        textViews.add(secondText);
        textViews.add(thirdText);
        textViews.add(fourthText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every box is cleared first, so deleting characters also empties the boxes that
                // held them.
                for (TextView textView : textViews) {
                    textView.setText("");
                }

                // Show one character per box
                String content = s.toString().trim();
                // The text is trimmed, so leading or trailing spaces take no box. For example, "
                // 12" fills only boxes 0 and 1.
                if (!TextUtils.isEmpty(content)) {
                    for (int i = 0; i < content.length(); i++) {
                        textViews.get(i).setText(content.substring(i, i + 1));
                    }
                }

                if (inputListener != null) {
                    // The listener is called on every change that leaves four or more characters,
                    // so it can fire more than once while the text stays at that length.
                    if (content.length() >= 4) {
                        inputListener.onInputComplete(content);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setKeyboardVisible(boolean visible) {

        if (visible) {
            KeyboardUtils.showKeyboard(editText);
        } else {
            // Hiding goes through this layout, while showing targets the edit field directly.
            KeyboardUtils.hideKeyboard(this);
        }
    }

    public interface OnInputCompleteListener {

        void onInputComplete(String content);
    }
}
