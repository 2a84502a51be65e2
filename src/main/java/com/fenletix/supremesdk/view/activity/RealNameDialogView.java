/*
 * Shows the real-name verification screen, checks the entered name and ID number locally, and
 * passes them to RealNamePresenter for verification. initChildView binds the views, keeps only one
 * of the back or close controls depending on SdkManager's mode, fills the tips text, and then
 * wires every listener. openView resets both inputs each time the screen is shown. Analytics
 * events mark the screen being shown, confirmed, returned from and shut.
 */
package com.fenletix.supremesdk.view.activity;

import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.supremesdk.common.PolicyUtil;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.RealNameView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.RealNamePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

/**
 * Acts as the RealNameView for its presenter, so the presenter's calls such as endLoading come
 * back into this dialog.
 */
public class RealNameDialogView extends BaseDialogView<RealNameView, RealNamePresenter> implements RealNameView {

    private ImageView mBackImage;
    private RelativeLayout mCloseRelativelayout;
    private RelativeLayout mBackRelativeLayout;
    private SupremeCustomButton mLoginButton;
    private EditText mNameEditText;
    private EditText mIdEditText;
    private TextView mTipsTextview;
    /**
     * Stays null when the scroller cannot be resolved, so every use checks for null first.
     */
    private ScrollView mScrollView;

    @Override
    public void init(View rootView) {

        super.init(rootView);
    }

    @Override
    public void openView() {
        // Both fields and their backgrounds are reset on every open, so input or error
        // highlighting from an earlier showing does not carry over.
        ActionEventManager.sendBaseEvent("event_law_verified_window_show", "0", ActionEventManager.getEventRespData());
        mNameEditText.setText("");
        mIdEditText.setText("");
        changeViewBackground(mNameEditText, "supreme_all_edit_normal_bg");
        changeViewBackground(mIdEditText, "supreme_all_edit_normal_bg");
    }

    @Override
    void initChildView(View rootView) {
        mNameEditText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_name_edittext"));
        mIdEditText = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_id_edittext"));
        mLoginButton = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_login_button"));
        mBackImage = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image"));
        mTipsTextview = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_tips_textview"));
        mBackRelativeLayout = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image_rl"));
        mCloseRelativelayout = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image_rl"));
        // Exactly one exit control stays visible: when isCallFucWithUI is true the close control
        // is hidden and back remains; otherwise back is hidden and close remains.
        if (SdkManager.getInstance().isCallFucWithUI()) {
            mCloseRelativelayout.setVisibility(View.GONE);
        } else {
            mBackRelativeLayout.setVisibility(View.GONE);
        }
        // Lets the tips text scroll inside its own bounds when the content is taller than the
        // view.
        mTipsTextview.setMovementMethod(new ScrollingMovementMethod());
        try {
            mScrollView = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_real_name_scroller"));
        } catch (Exception e) {
            // The scroll view is optional; mScrollView stays null if it cannot be found
        }

        // refreshTips needs mTipsTextview and mScrollView already assigned, and initListener needs
        // every view field bound, so both calls must come after the lookups above.
        refreshTips();
        initListener();
    }

    private void refreshTips() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        String policyTips = PolicyUtil.getInstance().getPolicyTips("real_name");
        // Policy tips keyed "real_name" are rendered as HTML; on API 24 and above the flag-taking
        // fromHtml is used, and older devices get the single-argument form.
        if (!TextUtils.isEmpty(policyTips)) {
            stringBuilder.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(policyTips, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(policyTips));
        } else {
            // Fallback tips are a title in bold across its full length, a newline, then the body
            // text indented by two spaces.
            String str1 = ResUtils.getString(getActivity(), "real_name_login_content_title_tips_text");
            SpannableString spannableString = new SpannableString(str1);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, 0, str1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannableString);
            stringBuilder.append("\n");
            stringBuilder.append("  " + ResUtils.getString(getActivity(), "real_name_login_content_text"));
        }
        mTipsTextview.setText(stringBuilder);
        // Keep the outer scroll view from stealing touches while the tips text is scrolled
        mTipsTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the finger is down or moving, the outer scroller is told not to intercept,
                // so drags scroll the tips; on ACTION_UP interception is allowed again. Returning
                // false leaves the event to the TextView's own movement handling.
                if (mScrollView != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mScrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }
        });

    }

    private void initListener() {
        // Tapping outside the inputs drops focus from both fields and hides the keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIdEditText.clearFocus();
                mNameEditText.clearFocus();
                Utils.hideSoftInput(getActivity(), mRootView);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (empty name, empty ID, then an ID shorter than 18
                // characters), and the first failure highlights its field, shows a toast and
                // stops. Input is trimmed first, so whitespace only counts as empty. An ID of
                // "12345" has length 5, which is under 18, so it gets the format error. Only this
                // lower bound is checked, so longer IDs pass.
                String name = mNameEditText.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    changeEditBackground(mNameEditText, true);
                    showToast(ResUtils.getString(getActivity(), "supreme_real_name_name_null"));
                    return;
                }
                String id = mIdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(id)) {
                    changeEditBackground(mIdEditText, true);
                    showToast(ResUtils.getString(getActivity(), "supreme_real_name_id_null"));
                    return;
                }
                if (id.length() < 18) {
                    changeEditBackground(mIdEditText, true);
                    showToast(ResUtils.getString(getActivity(), "supreme_real_name_id_format_error"));
                    return;
                }
                // The confirm event is sent only once all checks pass, just before the presenter
                // is asked to verify.
                ActionEventManager.sendBaseEvent("event_law_verified_confirm_click", "0", ActionEventManager.getEventRespData());
                mPresenter.realNameLoginV2(name, id);
            }
        });
        mNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any edit clears the error highlight that a failed check set on the name field.
                changeEditBackground(mNameEditText, false);
            }
        });

        mIdEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Editing the ID likewise clears its error highlight.
                changeEditBackground(mIdEditText, false);
            }
        });

        mIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done or unspecified actions hide the keyboard. Both branches return false, so
                // the default editor-action handling still runs.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftInput(getActivity(), mIdEditText);
                    return false;
                }
                return false;
            }
        });
        mBackRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back path reports code 7000 straight to the global callback, then backPress
                // logs the return event and defers to the base class.
                SdkManager.getInstance().getGlobalCallBack().onResult(7000, "实名取消");
                backPress();
            }
        });
        mCloseRelativelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dismisses the whole login dialog and reports code 1002 through the
                // UI-thread helper, but only when a global callback is registered.
                DialogManager.getInstance().disMissSupremeLoginDialog();
                if (SdkManager.getInstance().getGlobalCallBack() != null) {
                    SdkManager.getInstance().callBackRunOnUiThread(1002, "取消实名");
                }
            }
        });
        checkEditFocusStateAndChangeBg(mNameEditText,mNameEditText);
        checkEditFocusStateAndChangeBg(mIdEditText,mIdEditText);
    }

    @Override
    public void backPress() {
        // The return event is logged before the base class handles the back navigation.
        ActionEventManager.sendBaseEvent("event_law_verified_return_click", "0", ActionEventManager.getEventRespData());
        super.backPress();
    }

    @Override
    void createPresenter() {
        // The presenter is given this view so it can report results and loading state back here.
        mPresenter = new RealNamePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_real_name_login_layout");
    }

    @Override
    public void endLoading() {
        // Loading ends by dismissing the dialog that DialogManager tracks, not this view.
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base class has finished its own teardown.
        ActionEventManager.sendBaseEvent("event_law_verified_window_shut", "0", ActionEventManager.getEventRespData());
    }
}
