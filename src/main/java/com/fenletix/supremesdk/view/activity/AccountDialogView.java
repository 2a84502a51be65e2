/*
 * Builds the account-and-password login screen of the login dialog. It finds each view by its
 * resource name and picks a layout for the alternative login entries based on how many the
 * presenter lists, then wires the click, text and focus listeners. The login button validates both
 * fields and then calls the presenter's accountLoginV2. If mCheckedPrivacy is false, the action is
 * held and a re-confirm dialog opens instead, and its agree button replays the held action. Most
 * user actions also send an ActionEventManager event, and several call LoginDiagnosticsManager.
 * initChildView reads mNPresenter, so createPresenter has to run before it.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.AccountView;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.LoginDiagnosticsManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.AccountPresenter;
import com.fenletix.supremesdk.skin.SkinResUtils;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;
import com.fenletix.supremesdk.view.widget.SupremeGradientBorderLinearLayout;
import com.fenletix.web.GSWebModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements AccountView so the presenter built with this instance can call back into the screen.
 */
public class AccountDialogView extends BaseLoginDialogView<AccountView, AccountPresenter> implements AccountView {

    private SupremeCustomButton mLoginButton;

    /**
     * Both fields are read on the login click and again when the privacy dialog's agree button
     * replays an account login. openView empties them.
     */
    private EditText mAccountEditText, mPasswordEditText;

    private TextView mChangePasswordText, mRegisterText;

    private RecyclerView mRecyclerView;

    /**
     * Built over the presenter's third model list, but only attached to mRecyclerView when that
     * list has more than two entries.
     */
    private HorizontalAdapter mHorizontalAdapter;
    private View mLoginOthersParent;
    private View mButtonMarginBottom;
    /**
     * Its current height is passed to the "more" login page when an entry of type 1000 is chosen.
     */
    private SupremeGradientBorderLinearLayout mParentLl;

    /**
     * Error and normal backgrounds go on mPasswordParent rather than on the password edit text.
     * mPasswordClearRl is visible only while the password is non-empty.
     */
    private RelativeLayout mPasswordParent, mPasswordShowRl, mPasswordClearRl;
    private ImageView mPasswordShowImage, mPswdDelImage;

    /**
     * Row used when the list has one or two entries. The left slot always shows index 0 and the
     * right slot index 1.
     */
    private LinearLayout mLessTwoTypeParentLl, mLessTwoTypeLeftLL, mLessTwoTypeRightLL;
    private View mLessTwoTypeMiddleView;

    private TextView mLessTwoTypeLeftTv, mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeLeftIv, mLessTwoTypeRightIv;

    /**
     * Only forwards to the base class; this screen's view lookups happen in initChildView.
     */
    @Override
    public void init(View root) {
        super.init(root);
    }

    @Override
    public int getLayoutId() {
        // The layout is resolved by name at run time, so renaming the layout resource means
        // changing this string too.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_account_login_layout");
    }

    @Override
    void createPresenter() {
        // The presenter gets this view as its callback target. initChildView reads mNPresenter, so
        // this has to be done first.
        mNPresenter = new AccountPresenter(this);
    }

    @Override
    void initChildView(View root) {
        super.initChildView(root);
        mParentLl = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_account_ll"));
        mAccountEditText = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_account_edittext"));
        mPasswordEditText = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_edittext"));
        mPasswordParent = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_parent_rl"));
        mPasswordShowImage = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_show_image"));

        mChangePasswordText = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_change_password_textview"));
        // When the forgot-password domain is null or empty the link is hidden. The click handler
        // checks the domain again before opening anything.
        String forgetPwdDomain = HttpHelper.getInstance().getForgetPwdDomain();
        if (TextUtils.isEmpty(forgetPwdDomain)) {
            mChangePasswordText.setVisibility(View.GONE);
        }
        mRegisterText = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_resister_textview"));


        // The register link is hidden when the switch is closed. Its click handler rereads the
        // same switch and shows a toast if registration is closed by then.
        if (!SdkManager.getInstance().getViewManager().getLoginSwitchModel().isRegisterOpen()) {
            mRegisterText.setVisibility(View.GONE);
        }

        mLoginButton = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_button"));
        mLoginOthersParent = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_others_parent"));

        mButtonMarginBottom = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_button_margin_bottom_view"));
        mRecyclerView = root.findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        mPasswordShowRl = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_show_image_rl"));
        // The adapter and choosePosition use the same list, so an adapter position is a direct
        // index into getThirdModelList().
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());

        mLessTwoTypeParentLl = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_parent_ll"));
        mLessTwoTypeLeftLL = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_ll"));
        mLessTwoTypeRightLL = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_ll"));

        mLessTwoTypeLeftTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_right_iv"));

        mLessTwoTypeMiddleView = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_less_two_login_middle_view"));


        mPasswordClearRl = root.findViewById(ResUtils.getId(getActivity(), "supreme_account_login_password_clear_image_rl"));

        // Picks the layout by list size. With 0 entries the spacer below the button shows. With 1,
        // only the left slot is filled, and the right text, icon and middle divider are hidden.
        // With 2, both slots are filled. With 3 or more, the horizontal list is used.
        if (mNPresenter.getThirdModelList().isEmpty()) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.VISIBLE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
        } else if (mNPresenter.getThirdModelList().size() == 1) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
            mLessTwoTypeRightTv.setVisibility(View.GONE);
            mLessTwoTypeRightIv.setVisibility(View.GONE);
            mLessTwoTypeMiddleView.setVisibility(View.GONE);
            // The label comes from getLoginName for the entry's type number, and the icon from
            // getDrawable for its resource id.
            String content = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(content);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));
        } else if (mNPresenter.getThirdModelList().size() == 2) {
            mLoginOthersParent.setVisibility(View.GONE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

            String content = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
            mLessTwoTypeLeftTv.setText(content);
            mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

            String content2 = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
            mLessTwoTypeRightTv.setText(content2);
            mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
        } else {
            mLoginOthersParent.setVisibility(View.VISIBLE);
            mButtonMarginBottom.setVisibility(View.GONE);
            mLessTwoTypeParentLl.setVisibility(View.GONE);
            // Horizontal, not reversed, so entries run left to right in list order.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mHorizontalAdapter);
            // Exactly 3 entries get a spacing argument of 30f, and 4 or more get 20f. For example,
            // 5 entries use 20f.
            if (mNPresenter.getThirdModelList().size() == 3) {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 30f));
            } else {
                mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 20f));
            }
        }
        // Listeners are attached to every view whatever branch ran above; hidden views simply
        // receive no clicks.
        initListener();
        // When the root is attached while a toast is showing on a root view with id
        // android.R.id.content, that toast is shown again on this root's parent. The cast requires
        // that parent to be a FrameLayout, otherwise a ClassCastException is thrown.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (ToastManager.getInstance().isToastShowing()) {
                    if(ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content){
                        ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
    }


    private void initListener() {
        // Tapping the background drops focus from both fields and hides the keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordEditText.clearFocus();
                mAccountEditText.clearFocus();
                Utils.hideSoftInput(getActivity(), mRootView);
            }
        });

        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                ThirdModel model = mNPresenter.getThirdModelList().get(position);
                // Returns before setCurrentModel, so choosing "more" leaves the current model
                // unchanged. A parent height of 640 is sent as "640".
                if (model.getLoginTypeInt() == 1000) {//更多类型：把父布局高度传给二级页面
                    HashMap<String, String> data = new HashMap<>();
                    data.put("height", String.valueOf(mParentLl.getHeight()));
                    showMoreLoginPageWithData(data);
                    return;
                }
                // Set before the privacy check so the agree button of the re-confirm dialog can
                // replay this entry through getCurrentModel.
                mNPresenter.setCurrentModel(model);
                // Types 1 and 5 skip the privacy gate and go to a page instead. Every other type
                // needs mCheckedPrivacy first.
                if (model.getLoginTypeInt() != 1
                        && model.getLoginTypeInt() != 5) {
                    // Opens the re-confirm dialog in third-party mode and records the type as a
                    // string in mThirdLoginType, e.g. type 4 becomes "4". The login only runs if
                    // the user agrees.
                    if (!mCheckedPrivacy) {
                        processPrivacyDialogClick(false);
                        mNPresenter.mThirdLoginType = String.valueOf(model.getLoginTypeInt());
                        return;
                    }
                    // Type 3 calls qqLogin and type 4 calls wechatLogin. Any other type fires the
                    // model's own click with a null view after two events. A model with no click
                    // does nothing and sends no event.
                    if (model.getLoginTypeInt() == 3) {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"), "0", ActionEventManager.getEventRespData());
                        mNPresenter.qqLogin();
                    } else if (model.getLoginTypeInt() == 4) {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"), "0", ActionEventManager.getEventRespData());
                        mNPresenter.wechatLogin();
                    } else {
                        if (model.getLoginClick() != null) {
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(model.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                            ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(model.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                            model.getLoginClick().onClick(null);
                        }
                    }
                    return;
                }
                // For types 1 and 5, isShanYanOpen picks the page. The event label is "oneclick"
                // or "phone", and the event is sent after the page is shown.
                if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                    showShanYanPage();
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("oneclick"), "0", ActionEventManager.getEventRespData());
                } else {
                    showPhoneCodePage();
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("phone"), "0", ActionEventManager.getEventRespData());
                }
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so an input of only spaces counts as empty. The account
                // is checked first, so only one error is reported per click.
                String account = mAccountEditText.getText().toString().trim();
                if (account.isEmpty()) {
                    String content = ResUtils.getString(getActivity(), "account_password_login_account_no_null_text");
                    showToast(content);
                    // A failed check sends the click event with code -1 and the shown message. A
                    // passing click sends it with no arguments further down.
                    ActionEventManager.sendAccountEvent("event_login_pass_cta_click", "0", ActionEventManager.getEventRespData(-1, content));
                    changeEditBackground(mAccountEditText, true);
                    return;
                }
                String password = mPasswordEditText.getText().toString().trim();
                if (password.isEmpty()) {
                    String content = ResUtils.getString(getActivity(), "account_password_login_password_no_null_text");
                    showToast(content);
                    ActionEventManager.sendAccountEvent("event_login_pass_cta_click", "0", ActionEventManager.getEventRespData(-1, content));
                    // Password errors mark the parent layout, matching the background target given
                    // to checkEditFocusStateAndChangeBg.
                    changeEditBackground(mPasswordParent, true);
                    return;
                }

                // This event is sent before the privacy check, so it fires even when the login is
                // then held for the dialog.
                ActionEventManager.sendAccountEvent("event_login_pass_cta_click", "0", ActionEventManager.getEventRespData());
                if (!mCheckedPrivacy) {
                    // true makes the dialog's agree button re-read both fields and call
                    // accountLoginV2.
                    processPrivacyDialogClick(true);
                    return;
                }
                mNPresenter.accountLoginV2(account, password);
            }
        });

        //设置密码是否显示
        mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // The comparison is by identity with the shared HideReturnsTransformationMethod instance.
        // That means the text is visible now, so this branch hides it again and shows the
        // closed-eye image.
        mPasswordShowRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPasswordEditText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mPasswordShowImage.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_input_eye_closed_img"));
                    mPasswordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    mPasswordShowImage.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_input_eye_open_img"));
                    mPasswordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Keeps the cursor at the end of the text after the transformation is swapped.
                mPasswordEditText.setSelection(mPasswordEditText.getText().length());
            }
        });

        mChangePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no privacy gate here; the forgot-password page opens whether or not the
                // box is checked.
                LoginDiagnosticsManager.getInstance().onInteraction();
                ActionEventManager.sendAccountEvent("event_login_forget_pswd_click", "0", ActionEventManager.getEventRespData());

                LoginDiagnosticsManager.getInstance().trackPrivacyDisagreeThenAction("forget_pswd_click");
                //不论是否勾选协议，忘记密码直接跳转，打开web页面前先判断链接存在与否
                String forgetPwdDomain = HttpHelper.getInstance().getForgetPwdDomain();
                if (TextUtils.isEmpty(forgetPwdDomain)) {
                    return;
                }
                GSWebModule.getInstance().setPortrait(true);
                // The web page is forced to portrait before it starts.
                GSWebModule.getInstance().startWebWithTitle(getActivity(), forgetPwdDomain, 2);
            }
        });


        mRegisterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDiagnosticsManager.getInstance().onInteraction();
                ActionEventManager.sendAccountEvent("event_login_register_click", "0", ActionEventManager.getEventRespData());

                LoginDiagnosticsManager.getInstance().trackPrivacyDisagreeThenAction("register_click");
                // Rechecks the switch at click time and falls back to the "register_close" toast
                // when it is closed.
                if (SdkManager.getInstance().getViewManager().getLoginSwitchModel().isRegisterOpen()) {
                    showRegisterPage();
                } else {
                    SdkManager.getInstance().showToast(getActivity(), ResUtils.getString(getActivity(), "register_close"));
                }
            }
        });


        mAccountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text clears the error mark and sends an event, so deleting the
                // whole account sends nothing. Each keystroke sends one event; typing "abc" ends
                // with length 3.
                if (s.length() != 0) {//有输入，解除提醒框颜色
                    changeEditBackground(mAccountEditText, false);
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    Map<String, Object> data = new HashMap<>();
                    data.put("field", "account");
                    data.put("length", s.length());
                    ActionEventManager.sendAccountEvent("event_login_input_change", "0", ActionEventManager.getEventRespData(0, "", data));
                }
            }
        });


        mPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the clear button in step with the text: hidden when empty, shown
                // otherwise.
                if (s.length() == 0) {
                    mPasswordClearRl.setVisibility(View.GONE);
                } else {
                    changeEditBackground(mPasswordParent, false);//有输入，解除提醒框颜色

                    mPasswordClearRl.setVisibility(View.VISIBLE);
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    Map<String, Object> data = new HashMap<>();
                    data.put("field", "password");
                    data.put("length", s.length());
                    ActionEventManager.sendAccountEvent("event_login_input_change", "0", ActionEventManager.getEventRespData(0, "", data));
                }
            }
        });

        mPasswordClearRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") also runs the password watcher with empty text, which hides the
                // clear button and sends no input event.
                mPasswordEditText.setText("");
                mPasswordClearRl.setVisibility(View.GONE);
            }
        });

        mLessTwoTypeLeftLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 matches the left label set in initChildView. These slots are only
                // visible when the list has one or two entries.
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeRightLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 matches the right label, which is only filled when the list has exactly
                // two entries.
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });

        // The account edit text is both the focus source and the background target. The password's
        // focus comes from the edit text, but its background goes on mPasswordParent.
        EditText accountEditText = mAccountEditText;
        checkEditFocusStateAndChangeBg(accountEditText, mAccountEditText);
        checkEditFocusStateAndChangeBg(mPasswordEditText, mPasswordParent);
    }

    @Override
    public void openView() {
        // Runs each time the screen opens. It sends the show event, initialises the presenter with
        // the activity, clears both fields, sets the privacy box and resets the field backgrounds.
        ActionEventManager.sendAccountEvent("event_login_pass_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.init(getActivity());
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {//有自动登录历史账号时，显示返回按钮
            mBackImageView.setVisibility(View.VISIBLE);
        }
        // The null checks let this run before initChildView has looked the fields up. Clearing the
        // password also runs its watcher, which hides the clear button.
        if (mAccountEditText != null) {
            mAccountEditText.setText("");
        }
        if (mPasswordEditText != null) {
            mPasswordEditText.setText("");
        }
        // The box starts checked only when both SdkManager flags are true; any other combination
        // unchecks it.
        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {//条款默认是勾选状态的时候
            mPrivacyCheckBox.setChecked(true);
        } else {
            mPrivacyCheckBox.setChecked(false);
        }
        // Removes any error marking left from an earlier attempt on this screen.
        changeViewBackground(mPasswordParent, "supreme_all_edit_normal_bg");
        changeViewBackground(mAccountEditText, "supreme_all_edit_normal_bg");
    }

    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_login_pass_privacy_choose", "0", ActionEventManager.getEventRespData());
    }

    @Override
    protected void processPrivacyDialogClick(boolean isAccountChoose) {
        // isAccountChoose decides what the agree button replays: true means an account login from
        // the current field text, false means the current third-party model.
        ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.createPrivacyNewDialog(mNPresenter.createPrivacyDialogAccountContentModel(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_disagree_click", "0", ActionEventManager.getEventRespData());
                // Disagreeing does not uncheck anything. It only marks the diagnostics pending
                // flag, which the later trackPrivacyDisagreeThenAction calls in this file report
                // against.
                LoginDiagnosticsManager.getInstance().setPrivacyDisagreePending(true);//当点击不同意的时候（标记）为true
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_agree_click", "0", ActionEventManager.getEventRespData());
                // The box is checked before the replay, so later actions on this screen pass the
                // privacy gate.
                mPrivacyCheckBox.setChecked(true);
                if (isAccountChoose) {
                    // Reads the fields at agree time rather than reusing the values validated
                    // before the dialog opened.
                    String password = mPasswordEditText.getText().toString().trim();
                    String account = mAccountEditText.getText().toString().trim();
                    mNPresenter.accountLoginV2(account, password);
                } else {
                    // Types 1, 5 and 1000 never reach here from choosePosition. So the model is a
                    // third-party type whose login click, when it has one, is called directly.
                    if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                        mNPresenter.qqLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                        mNPresenter.wechatLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                        // Unlike choosePosition, this passes the dialog button's view to the
                        // model's click instead of null.
                        mNPresenter.getCurrentModel().getLoginClick().onClick(v);
                    }
                }
                // Set after the replayed login call has returned, in both account and third-party
                // mode.
                mNPresenter.isLogging = false;//恢复logging状态
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Sent whenever the dialog closes, whether after agree, disagree or another
                // dismissal.
                ActionEventManager.sendAccountEvent("event_login_pass_privacy_reconfirm_window_shut", "0", ActionEventManager.getEventRespData());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActionEventManager.sendAccountEvent("event_login_pass_window_shut", "0", ActionEventManager.getEventRespData());
    }

    @Override
    protected void onEditFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            LoginDiagnosticsManager.getInstance().onInteraction();
            String field = "";
            if (view == mAccountEditText){
                field = "account";
            }else if (view == mPasswordEditText){
                field = "password";
            }
            if (!field.isEmpty()){
                Map<String, Object> data = new HashMap<>();
                data.put("field", field);
                ActionEventManager.sendAccountEvent("event_login_input_focus", "0", ActionEventManager.getEventRespData(0, "", data));
                LoginDiagnosticsManager.getInstance().trackPrivacyDisagreeThenAction("input_focus_" + field);//输入框获取焦点时记录信息
            }
        }
    }

    @Override
    public void backPress() {
        // The base back handling runs first, then the return event is sent.
        super.backPress();
        ActionEventManager.sendAccountEvent("event_login_pass_return_click", "0", ActionEventManager.getEventRespData());
    }

    @Override
    protected void privacyClick() {}
}
