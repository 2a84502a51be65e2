package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Six-box verification code input. One transparent EditText over the boxes takes the digits, the
 * boxes show them, and the listener hears every change and the complete code.
 */
public class SupremeVerificationCodeInputView extends RelativeLayout {

    private static final int CODE_LENGTH = 6;
    private static final int BOX_COLOR = 0xFFD9D9D9;
    private static final int BOX_FOCUS_COLOR = 0xFF4E8BFF;

    private final TextView[] mBoxes = new TextView[CODE_LENGTH];
    private EditText mEditText;
    private OnInputListener mOnInputListener;

    /**
     * 验证码输入监听
     */
    public interface OnInputListener {
        /**
         * All six digits are entered.
         */
        void onComplete(String code);

        /**
         * The code changed and is not complete.
         */
        void onInput();
    }

    public SupremeVerificationCodeInputView(Context context) {
        this(context, null);
    }

    public SupremeVerificationCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupremeVerificationCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildViews(context);
    }

    private void initChildViews(Context context) {
        LinearLayout boxParent = new LinearLayout(context);
        boxParent.setOrientation(LinearLayout.HORIZONTAL);
        addView(boxParent, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextColor(Color.BLACK);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            params.leftMargin = dp(4);
            params.rightMargin = dp(4);
            boxParent.addView(box, params);
            mBoxes[i] = box;
        }

        mEditText = new EditText(context);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setTextColor(Color.TRANSPARENT);
        mEditText.setCursorVisible(false);
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        mEditText.setLongClickable(false);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                refreshBoxes(code);
                if (mOnInputListener == null) {
                    return;
                }
                if (code.length() == CODE_LENGTH) {
                    mOnInputListener.onComplete(code);
                } else {
                    mOnInputListener.onInput();
                }
            }
        });
        refreshBoxes("");
    }

    /**
     * Each box shows its digit; the box of the next digit gets the highlight border.
     */
    private void refreshBoxes(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            mBoxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(dp(4));
            border.setStroke(dp(1), i == Math.min(code.length(), CODE_LENGTH - 1) ? BOX_FOCUS_COLOR : BOX_COLOR);
            mBoxes[i].setBackground(border);
        }
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        mOnInputListener = onInputListener;
    }

    /**
     * Empties the input; the listener hears it as an input change.
     */
    public void clearCode() {
        mEditText.setText("");
    }

    /**
     * Focuses the input and opens the soft keyboard once the view is laid out.
     */
    public void showInputSoft() {
        mEditText.requestFocus();
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
