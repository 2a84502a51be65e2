/*
 * Runs the account-registration dialog: it binds the account, password and confirm-password
 * fields, checks what the user typed and hands a valid account and password to the presenter for
 * registration. initChildView looks up the views and then calls initListener, which wires the
 * click, text-change and focus handlers. openView resets the form and the privacy checkbox each
 * time the page is shown, and it re-initialises the presenter. Pressing the button runs
 * realRegister. That method checks the fields in a fixed order and stops at the first failure. If
 * all checks pass, it either registers at once or first asks the user to confirm the privacy
 * terms. Nearly every user action also sends an analytics event through ActionEventManager.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.RegisterView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.LoginDiagnosticsManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.RegisterPresenter;
import com.fenletix.supremesdk.skin.SkinResUtils;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements RegisterView so that the presenter built in createPresenter can call back into this
 * dialog, for example through showUserHasExitStatus.
 */
public class RegisterDialogView extends BaseLoginDialogView<RegisterView, RegisterPresenter> implements RegisterView {
    /**
     * Each EditText sits inside a RelativeLayout. Error and normal styling is applied to that
     * container, not to the EditText itself.
     */
    private RelativeLayout mAccountEditTextParentRl;
    private EditText mAccountEditText;

    private RelativeLayout mPasswordEditTextParentRl;
    private EditText mPasswordFirstEditText;
    private RelativeLayout mPasswordRepeatEditTextParentRl;
    private EditText mPasswordSecondEditText;

    /**
     * Tapping the first container switches password masking on or off for its field. The ImageView
     * inside it shows the matching open-eye or closed-eye drawable.
     */
    private RelativeLayout mFirstShowPasswordRl;
    private ImageView mFirstShowPassword;
    private RelativeLayout mSecondShowPasswordRl;
    private ImageView mSecondShowPassword;

    /**
     * Clear buttons for the two password fields. They are visible only while their field holds
     * text.
     */
    private RelativeLayout mFirstClearPasswordRl;
    private ImageView mFirstDelPswd;
    private RelativeLayout mSecondClearPasswordRl;

    /**
     * Despite its name, this button starts registration through realRegister.
     */
    private SupremeCustomButton mLoginButton;

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public int getLayoutId() {
        // The layout is found by its resource name against the activity rather than through a
        // compiled R constant.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_register_login_layout");
    }

    @Override
    public void openView() {
        // The null checks let openView empty the text fields only once initChildView has bound
        // them.
        if (mAccountEditText != null) {
            mAccountEditText.setText("");
        }
        if (mPasswordFirstEditText != null) {
            mPasswordFirstEditText.setText("");
        }
        if (mPasswordSecondEditText != null) {
            mPasswordSecondEditText.setText("");
        }
        // The box starts ticked only when both SdkManager flags are true. In every other case it
        // is unticked, so an earlier tick does not carry over into a new opening.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck()
                && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        } else {
            mPrivacyCheckBox.setChecked(false);
        }
        ActionEventManager.sendAccountEvent("event_regist_window_show", "0", ActionEventManager.getEventRespData());
        // The presenter gets the current activity again on every opening.
        mNPresenter.init(getActivity());
        // The fields were just emptied, so both clear buttons are hidden and all three containers
        // go back to the normal background.
        mFirstClearPasswordRl.setVisibility(View.GONE);
        mSecondClearPasswordRl.setVisibility(View.GONE);
        changeViewBackground(mAccountEditTextParentRl, "supreme_all_edit_normal_bg");
        changeViewBackground(mPasswordEditTextParentRl, "supreme_all_edit_normal_bg");
        changeViewBackground(mPasswordRepeatEditTextParentRl, "supreme_all_edit_normal_bg");
    }

    @Override
    void initChildView(View view) {
        // The base class binds its own views first, such as the root view and the privacy
        // checkbox. initListener comes last because it uses every view looked up here.
        super.initChildView(view);
        mLoginButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_login_button"));
        mAccountEditTextParentRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_account_edit_parent_rl"));
        mAccountEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_account_edittext"));
        mPasswordEditTextParentRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_edit_parent_rl"));
        mPasswordFirstEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_first_edittext"));
        mPasswordRepeatEditTextParentRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_repeat_edit_parent_rl"));
        mPasswordSecondEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_second_edittext"));
        mFirstShowPassword = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_first_show_edittext"));
        mSecondShowPassword = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_second_show_edittext"));
        mFirstShowPasswordRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_first_show_edittext_rl"));
        mSecondShowPasswordRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_register_password_second_show_edittext_rl"));
        mFirstClearPasswordRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_first_clear_image_rl"));
        mSecondClearPasswordRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_second_clear_image_rl"));
        initListener();
    }

    private void initListener() {
        // Tapping the background takes focus away from all three fields and hides the soft
        // keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordFirstEditText.clearFocus();
                mAccountEditText.clearFocus();
                mPasswordSecondEditText.clearFocus();
                Utils.hideSoftInput(getActivity(), mRootView);
            }
        });
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                realRegister();
            }
        });

        // The field starts masked. The toggle below relies on this: its first tap finds
        // PasswordTransformationMethod and switches to showing the text.
        mPasswordFirstEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mFirstShowPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Identity comparison works here because both transformation methods come from
                // getInstance() singletons. Any method other than HideReturns counts as masked.
                if (mPasswordFirstEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mFirstShowPassword.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_input_eye_closed_img"));
                    mPasswordFirstEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mFirstShowPassword.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_input_eye_open_img"));
                    mPasswordFirstEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the caret, so it is put back at the
                // end of the text.
                mPasswordFirstEditText.setSelection(mPasswordFirstEditText.getText().length());
            }
        });

        // Same masking and toggle setup as the first password field, applied to the confirmation
        // field and its own icon.
        mPasswordSecondEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mSecondShowPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPasswordSecondEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mSecondShowPassword.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_input_eye_closed_img"));
                    mPasswordSecondEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mSecondShowPassword.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_input_eye_open_img"));
                    mPasswordSecondEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mPasswordSecondEditText.setSelection(mPasswordSecondEditText.getText().length());
            }
        });
        //监听账号输入
        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text clears the error background and counts as an interaction.
                // The event records the field name and the text length, never the text itself.
                if (s.length() != 0) {
                    changeEditBackground(mAccountEditTextParentRl, false);
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    Map<String, Object> changeData = new HashMap<>();
                    changeData.put("field", "register_account");
                    changeData.put("length", s.length());
                    ActionEventManager.sendAccountEvent("event_login_input_change", "0", ActionEventManager.getEventRespData(0, "", changeData));
                }
            }
        });
        mPasswordFirstEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When there is text, the clear button appears and the same kind of length-only
                // event is sent. When the field becomes empty, for example after a clear or a
                // reset, the clear button is hidden.
                if (!(s.length() == 0)) {
                    changeEditBackground(mPasswordEditTextParentRl, false);
                    mFirstClearPasswordRl.setVisibility(View.VISIBLE);
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    Map<String, Object> changeData = new HashMap<>();
                    changeData.put("field", "register_password");
                    changeData.put("length", s.length());
                    ActionEventManager.sendAccountEvent("event_login_input_change", "0", ActionEventManager.getEventRespData(0, "", changeData));
                } else {
                    mFirstClearPasswordRl.setVisibility(View.GONE);
                }
            }
        });


        // Clearing sets the text to empty. That also fires the watcher above with length 0.
        mFirstClearPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordFirstEditText.setText("");
                mFirstClearPasswordRl.setVisibility(View.GONE);
            }
        });

        mPasswordSecondEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the first password field. The event labels this field
                // register_password_confirm.
                if (!(s.length() == 0)) {
                    changeEditBackground(mPasswordRepeatEditTextParentRl, false);
                    mSecondClearPasswordRl.setVisibility(View.VISIBLE);
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    Map<String, Object> changeData = new HashMap<>();
                    changeData.put("field", "register_password_confirm");
                    changeData.put("length", s.length());
                    ActionEventManager.sendAccountEvent("event_login_input_change", "0", ActionEventManager.getEventRespData(0, "", changeData));
                } else {
                    mSecondClearPasswordRl.setVisibility(View.GONE);
                }
            }
        });

        mSecondClearPasswordRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordSecondEditText.setText("");
                mSecondClearPasswordRl.setVisibility(View.GONE);
            }
        });
        // Each field is passed to the base-class helper together with the container whose
        // background should follow its focus.
        checkEditFocusStateAndChangeBg(mAccountEditText, mAccountEditTextParentRl);
        checkEditFocusStateAndChangeBg(mPasswordFirstEditText, mPasswordEditTextParentRl);
        checkEditFocusStateAndChangeBg(mPasswordSecondEditText, mPasswordRepeatEditTextParentRl);
    }

    @Override
    public void backPress() {
        // The base back behaviour runs first, and then the return-click event is sent.
        super.backPress();
        ActionEventManager.sendAccountEvent("event_regist_return_click", "0", ActionEventManager.getEventRespData());
    }

    @Override
    void createPresenter() {
        // The presenter is given this dialog as its RegisterView.
        mNPresenter = new RegisterPresenter(this);
    }

    /**
     * Checks run in order: account, then password, then confirmation. Only the first failing rule
     * is reported, through checkInput, and later fields are not looked at. Lengths use
     * String.length(), which counts UTF-16 units.
     */
    private void realRegister() {
        String account = mAccountEditText.getText().toString();
        if (account.isEmpty()) {
            checkInput("supreme_register_account_null", mAccountEditTextParentRl);
            return;
        }

        // Eight is the minimum. For example, "abc1234" has 7 characters and is rejected, while
        // "abc12345" has 8 and moves on to the presenter checks.
        if (account.length() < 8) {
            checkInput("supreme_register_account_length_less_eight", mAccountEditTextParentRl);
            return;
        }

        if (!mNPresenter.checkAccountFirstIsLetter(account)) {
            checkInput("supreme_register_account_first_need_letter", mAccountEditTextParentRl);
            return;
        }

        // Registration goes on only when this presenter check returns true. A false result shows
        // the special-character message.
        if (!mNPresenter.checkHasContainsSpecialCharacter(account)) {
            checkInput("supreme_resister_account_has_special_character", mAccountEditTextParentRl);
            return;
        }

        String password = mPasswordFirstEditText.getText().toString();
        if (password.isEmpty()) {
            checkInput("supreme_register_login_password_null", mPasswordEditTextParentRl);
            return;
        }

        // The password has the same 8-character minimum and the same presenter check as the
        // account.
        if (password.length() < 8) {
            checkInput("supreme_register_password_length_less_eight", mPasswordEditTextParentRl);
            return;
        }

        if (!mNPresenter.checkHasContainsSpecialCharacter(password)) {
            checkInput("supreme_resister_password_has_special_character", mPasswordEditTextParentRl);
            return;
        }

        String passwordSed = mPasswordSecondEditText.getText().toString();
        if (passwordSed.isEmpty()) {
            checkInput("supreme_register_login_password_sure_null", mPasswordRepeatEditTextParentRl);
            return;
        }

        // The comparison is exact and case-sensitive. "Pass1234" against "pass1234" fails and
        // marks the confirmation container.
        if (!password.equals(passwordSed)) {
            checkInput("supreme_register_password_first_and_second_different", mPasswordRepeatEditTextParentRl);
            return;
        }

        // This click event reports success only once every check has passed. Failed attempts send
        // the same event name from checkInput with code -1.
        ActionEventManager.sendAccountEvent("event_regist_cta_click", "0", ActionEventManager.getEventRespData());
        // If privacy has not been accepted, registration is put off until the user agrees in the
        // reconfirm dialog. Otherwise it starts right away.
        if (!mCheckedPrivacy) {
            processPrivacyDialogClick(account, password);
        } else {
            mNPresenter.registerV2(account, password);
        }
    }

    /**
     * err is a string-resource name. The resolved text is used for both the toast and the failure
     * event, and the given container gets the error background.
     */
    private void checkInput(String err, View view) {
        String errStr = ResUtils.getString(getActivity(), err);
        changeEditBackground(view, true);
        showToast(errStr);
        ActionEventManager.sendAccountEvent("event_regist_cta_click", "0", ActionEventManager.getEventRespData(-1, errStr));
    }

    /**
     * Shows a reconfirm dialog with three handlers: disagree, agree and dismiss. The account and
     * password passed in are the values that were checked, and they are not read from the fields
     * again.
     */
    private void processPrivacyDialogClick(String account, String password) {
        ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_window_show",
                "0",
                ActionEventManager.getEventRespData());
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_disagree_click", "0", ActionEventManager.getEventRespData());
                // Disagreeing does not register anything. It only sends an event and sets a
                // pending flag on the diagnostics manager.
                LoginDiagnosticsManager.getInstance().setPrivacyDisagreePending(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_agree_click", "0", ActionEventManager.getEventRespData());
                // Agreeing ticks the checkbox and then registers with the checked values.
                mPrivacyCheckBox.setChecked(true);
                mNPresenter.registerV2(account, password);
                ((RegisterPresenter)mNPresenter).isLogging = false;
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing only sends the window-shut event. Registration depends only on the
                // agree handler.
                ActionEventManager.sendAccountEvent("event_regist_privacy_reconfirm_window_shut", "0", ActionEventManager.getEventRespData());
            }
        });
    }

    @Override
    protected void privacyClick() {
    }

    @Override
    protected void privacyChecked() {
        // Ticking the privacy box sends an event only. The registration flow reads the accepted
        // state separately.
        ActionEventManager.sendAccountEvent("event_regist_privacy_choose", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void onDestroy() {
        // The window-shut event is sent after the base teardown has run.
        super.onDestroy();
        ActionEventManager.sendAccountEvent("event_regist_window_shut", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void showUserHasExitStatus() {
        // Marks only the account container as an error. No toast or event is sent from here.
        changeEditBackground(mAccountEditTextParentRl, true);
    }

    @Override
    protected void onEditFocusChanged(View v, boolean hasFocus) {
        // Only focus gains are handled. Losing focus does nothing here.
        if (hasFocus) {
            LoginDiagnosticsManager diag = LoginDiagnosticsManager.getInstance();
            // Every focus gain counts as an interaction, including gains on views that match none
            // of the three fields below.
            diag.onInteraction();
            String fieldName = "";
            // The view is matched by reference. A view that matches nothing leaves fieldName
            // empty, so no event is sent and no tracking happens for it.
            if (v == mAccountEditText) fieldName = "register_account";
            else if (v == mPasswordFirstEditText) fieldName = "register_password";
            else if (v == mPasswordSecondEditText) fieldName = "register_password_confirm";

            if (!fieldName.isEmpty()) {
                Map<String, Object> data = new HashMap<>();
                data.put("field", fieldName);
                ActionEventManager.sendAccountEvent("event_login_input_focus", "0", ActionEventManager.getEventRespData(0, "", data));
                // The tracking key is "input_focus_" plus the field name, for example
                // "input_focus_register_password".
                diag.trackPrivacyDisagreeThenAction("input_focus_" + fieldName);
            }
        }
    }

    @Override
    protected String getPageTitle() { return "注册"; }
}
