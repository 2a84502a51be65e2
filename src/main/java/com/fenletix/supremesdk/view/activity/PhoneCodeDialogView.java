/*
 * Runs a phone-number login dialog. The typed number is reformatted live into 3-4-4 groups, and
 * tapping the button validates it before either asking the presenter for an SMS code or first
 * showing a privacy reconfirmation dialog. The presenter's list of other login methods is laid out
 * by config and list size: a single dedicated icon, nothing, one or two labelled halves, or a
 * horizontal RecyclerView. Clicks on these store the chosen model, open another page, or start QQ,
 * WeChat or the model's own click handler, and each path is gated by the privacy checkbox.
 * initChildView reads mNPresenter, so createPresenter has to run first, and openView or
 * openViewNoClearData resets the screen each time it is shown while reporting analytics through
 * ActionEventManager.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.LoginDiagnosticsManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.PhoneCodePresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the PhoneOrCodeView that its own PhoneCodePresenter calls back into, for example through
 * goToSmsCodePage, while the base dialog class supplies shared widgets such as the privacy
 * checkbox, back image and root view.
 */
public class PhoneCodeDialogView extends BaseLoginDialogView<PhoneOrCodeView, PhoneCodePresenter> implements PhoneOrCodeView {

    private HorizontalAdapter mHorizontalAdapter;
    private TextView mLessTwoTypeLeftTv, mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeLeftIv, mLessTwoTypeRightIv;
    private LinearLayout mLessTwoTypeLeftLL, mLessTwoTypeRightLL, mLessTwoTypeParentLl;
    private View mLessTwoTypeMiddleView, mLoginOtherTips, mLoginOthersParent, mLoginOthersContent;
    private ImageView mShowFirstText, mShowSecondText, mShowThirdText;
    private RelativeLayout mPhoneOrAccountLoginTypeRl, mWechatTypeRl, mQQLoginTypeRl;
    private LinearLayout mTaptapOrHykblLoginTypeRl, mPhoneEditTextParent;
    private ImageView mAccountImage, mTaptapOrHykblLoginTypeIv;
    /**
     * Starts as a fresh instance so the single-third-party branch still has a non-null model when
     * no "hykb" or "taptap" entry is found; in that case the icon and click use this default
     * object.
     */
    private ThirdModel thirdModel = new ThirdModel();
    private SupremeCustomButton mGetCodeButton;
    private RecyclerView mRecyclerView;
    private View mButtonMarginTop, mButtonMarginBottom, mButtonMarginTopSecond, mButtonMarginBottomSecond;
    private View mPrivacyExtendView;
    private EditText mPhoneEditText;

    @Override
    public void beginTimer() {
    }

    @Override
    public void init(View contentView) {
        super.init(contentView);
    }

    @Override
    void initChildView(View view) {
        super.initChildView(view);
        // Views are looked up by resource name through ResUtils, and later code calls methods on
        // these fields without null checks, so every name must exist in the layout returned by
        // getLayoutId.
        mPhoneEditText = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_number_edittext"));
        mPhoneEditTextParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_edit_parent_ll"));
        mGetCodeButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_phone_login_button"));

        mLoginOthersParent = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_others_parent"));
        mButtonMarginBottom = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_button_margin_bottom_view"));

        mLessTwoTypeParentLl = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_parent_ll"));
        mLessTwoTypeLeftLL = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_left_ll"));
        mLessTwoTypeRightLL = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_right_ll"));
        mLessTwoTypeLeftTv = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_phone_login_less_two_login_middle_view"));

        mRecyclerView = view.findViewById(ResUtils.getId(getActivity(),
                "supreme_choose_login_rv"));

        // The adapter is built in every branch, not only the list layout, because initListener
        // attaches a choose listener to it unconditionally.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());

        mPrivacyExtendView = view.findViewById(ResUtils.getId(getActivity(),"supreme_phone_login_privacy_extend_view"));
        mTaptapOrHykblLoginTypeRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_taptap_or_hykb_parent_ll"));
        mTaptapOrHykblLoginTypeIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_taptap_or_hykb_login_iv"));

        // A configured single third-party type overrides the size-based layout below: both other
        // containers are hidden and only the dedicated icon is shown.
        if (!TextUtils.isEmpty(SdkManager.getInstance().getConfig().getTheOnlyThirdLoginType())) {
            //只显示一种第三方登录方式 tap或者H
            mLessTwoTypeParentLl.setVisibility(View.GONE);
            mLoginOthersParent.setVisibility(View.GONE);
            mTaptapOrHykblLoginTypeRl.setVisibility(View.VISIBLE);

            // The loop does not stop at a match, so if both names appear, the entry with the
            // higher index wins.
            for (int i = 0; i < mNPresenter.getThirdModelList().size(); i++) {
                if ("hykb".equals(mNPresenter.getThirdModelList().get(i).getThirdViewName()) ||
                        "taptap".equals(mNPresenter.getThirdModelList().get(i).getThirdViewName())) {
                    thirdModel = mNPresenter.getThirdModelList().get(i);
                }
            }
            mTaptapOrHykblLoginTypeIv.setImageResource(thirdModel.getThirdViewResId());
            mTaptapOrHykblLoginTypeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToDifferentPageOrCallLogin(thirdModel);
                }
            });
        } else {
            // Layout is picked by list size: zero hides all alternatives and shows the bottom
            // spacer, one or two use the left and right halves, and three or more use the
            // horizontal RecyclerView.
            if (mNPresenter.getThirdModelList().isEmpty()) {
                //小于1
                mLoginOthersParent.setVisibility(View.GONE);
                mButtonMarginBottom.setVisibility(View.VISIBLE);
                mLessTwoTypeParentLl.setVisibility(View.GONE);
            } else if (mNPresenter.getThirdModelList().size() == 1) {
                //等于1
                mLoginOthersParent.setVisibility(View.GONE);
                mButtonMarginBottom.setVisibility(View.GONE);
                mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

                // With one entry, only the right label, right icon and divider are hidden, leaving
                // the left half to show entry 0.
                mLessTwoTypeRightTv.setVisibility(View.GONE);
                mLessTwoTypeRightIv.setVisibility(View.GONE);
                mLessTwoTypeMiddleView.setVisibility(View.GONE);

                String loginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());

                mLessTwoTypeLeftTv.setText(loginName);
                mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

            } else if (mNPresenter.getThirdModelList().size() == 2) {
                //等于2
                mLoginOthersParent.setVisibility(View.GONE);
                mButtonMarginBottom.setVisibility(View.GONE);
                mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

                String loginName1 = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
                mLessTwoTypeLeftTv.setText(loginName1);
                mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

                String loginName2 = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
                mLessTwoTypeRightTv.setText(loginName2);
                mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));
            } else {
                //大于2,列表吧
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(layoutManager);
                mRecyclerView.setAdapter(mHorizontalAdapter);
                // Exactly three items get a spacing of 30 and four or more get 20; the value goes
                // to HorizontalSpaceItemDecoration together with the activity.
                if (mNPresenter.getThirdModelList().size() == 3) {
                    int spacingInPixels = 30;
                    mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), spacingInPixels));
                } else {
                    int spacingInPixels = 20;
                    mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), spacingInPixels));
                }
            }
        }
        // Runs after the branch above because it wires listeners onto the adapter and all views
        // assigned in this method.
        initListener();

        // When this view is attached again while a toast is showing on the activity's content
        // root, the toast is shown again in this view's root parent, which is cast to FrameLayout.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (ToastManager.getInstance().isToastShowing() &&
                        ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                    ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    private void initListener() {
        // 手机号码变化监听器
        mPhoneEditText.addTextChangedListener(new TextWatcher() {
            // Filled in beforeTextChanged so afterTextChanged can map the old cursor onto the
            // reformatted text.
            private String previousText;
            private int previousCursorPosition;
            private boolean isFormatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                previousCursorPosition = mPhoneEditText.getSelectionEnd();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The field's error background is cleared on every change, including the nested
                // change caused by setText below.
                changeEditBackground(mPhoneEditTextParent, false);
                // setText inside afterTextChanged re-enters this watcher; the flag makes that
                // nested call return right after the background reset, which prevents endless
                // recursion.
                if (isFormatting) {
                    return;
                }
                isFormatting = true;
                // 移除所有空格以准备重新格式化
                String newText = editable.toString().replaceAll(" ", "");

                int length = newText.length();
                if (length > 11) {
                    newText = newText.substring(0, 11);
                    length = 11;
                }
                StringBuilder formattedText = new StringBuilder();

                // A space goes before index 3 and before index 7, so "13812345678" becomes "138
                // 1234 5678", at most 13 characters long.
                for (int i = 0; i < length; i++) {
                    if (i == 3) {
                        // 在第三位后添加空格
                        formattedText.append(" ");
                    } else if (i == 7) {
                        // 在第七位后添加空格
                        formattedText.append(" ");
                    }
                    formattedText.append(newText.charAt(i));
                }
                String finalFormattedText = formattedText.toString();
                mPhoneEditText.setText(finalFormattedText);
                // The computed position is clamped to the range 0 to the new length, because the
                // mapping can exceed the new text when digits were removed or cut off.
                int newCursorPosition = calculateCursorPosition(previousText, finalFormattedText, previousCursorPosition);
                int clampedCursorPosition = Math.max(0, Math.min(newCursorPosition, finalFormattedText.length()));
                mPhoneEditText.setSelection(clampedCursorPosition);

                // One event per user edit is sent, carrying the length of the space-free text;
                // clearing the field sends nothing.
                if (newText.length() > 0) {
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    Map<String, Object> data = new HashMap<>();
                    data.put("field", "phone");
                    data.put("length", newText.length());
                    ActionEventManager.sendAccountEvent("event_login_input_change", "0", ActionEventManager.getEventRespData(0, "", data));
                }
                isFormatting = false;
            }
        });

        // Tapping the dialog background drops focus from the phone field and hides the keyboard.
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneEditText.clearFocus();
                Utils.hideSoftInput(getActivity(), mRootView);
            }
        });

        //获取验证码监听
        mGetCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All whitespace is removed before validation, so the displayed "138 1234 5678" is
                // checked and sent as "13812345678".
                String phoneNumber = mPhoneEditText.getText().toString().replaceAll("\\s+", "");
                // Empty and invalid numbers follow the same path: a toast, a click event with code
                // -1 and the message, then the error background, and the method stops.
                if (TextUtils.isEmpty(phoneNumber)) {
                    String content = ResUtils.getString(getActivity(), "phone_login_number_null_tips_text");
                    showToast(content);
                    ActionEventManager.sendAccountEvent("event_login_phone_cta_click", "",
                            ActionEventManager.getEventRespData(-1, content));
                    changeEditBackground(mPhoneEditTextParent, true);
                    return;
                } else if (!mNPresenter.checkPhoneNumberIsRight(phoneNumber)) {
                    String content = ResUtils.getString(getActivity(),
                            "phone_login_number_error_tips_text");
                    showToast(content);
                    ActionEventManager.sendAccountEvent("event_login_phone_cta_click",
                            "", ActionEventManager.getEventRespData(-1, content));
                    changeEditBackground(mPhoneEditTextParent, true);
                    return;
                }

                // The success click event is sent after validation but before the privacy check,
                // so it is recorded even when the privacy dialog appears next.
                ActionEventManager.sendAccountEvent("event_login_phone_cta_click", "",
                        ActionEventManager.getEventRespData());

                // With privacy unchecked, the phone variant of the dialog opens, and its agree
                // button requests the code using the field's text at that moment.
                if (!mCheckedPrivacy) {
                    processPrivacyDialogClick(true);
                } else {
                    // 手机号码格式正确，发送验证码
                    mNPresenter.getPhoneCodeV2(phoneNumber);
                }
            }
        });


        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {

                // The position indexes the presenter's list, which is the same list the adapter
                // was built from.
                ThirdModel bean = mNPresenter.getThirdModelList().get(position);

                // Type 1000 opens the more-login page without storing a current model. Every other
                // type is stored so the privacy dialog's agree handler can read it back with
                // getCurrentModel.
                if (bean.getLoginTypeInt() == 1000) {
                    //更多登录方式
                    showMoreLoginPage();
                    return;
                } else {
                    mNPresenter.setCurrentModel(bean);
                }

                // Type 2 opens the account page right away, before the privacy check.
                if (bean.getLoginTypeInt() == 2) {
                    //账号密码登录
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("pass"),
                            "0", ActionEventManager.getEventRespData());
                    showAccountPage();
                    return;
                }

                // Without privacy consent, the type is kept as a string on the presenter and the
                // account variant of the dialog is shown; the login itself waits for the agree
                // button.
                if (!mCheckedPrivacy) {
                    processPrivacyDialogClick(false);
                    mNPresenter.mThirdLoginType = String.valueOf(bean.getLoginTypeInt());
                    return;
                }

                // Type 3 starts QQ login and type 4 starts WeChat login, each after its own choose
                // event.
                if (bean.getLoginTypeInt() == 3) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"), "0",
                            ActionEventManager.getEventRespData());
                    mNPresenter.qqLogin();
                    return;
                }

                if (bean.getLoginTypeInt() == 4) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"), "0",
                            ActionEventManager.getEventRespData());
                    mNPresenter.wechatLogin();
                    return;
                }

                // Any other type sends a choose event named after the view name, then a call-third
                // event, and invokes the model's own click handler with a null view; if it has
                // none, only the choose event is sent.
                ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(bean.getThirdViewName()), "0",
                        ActionEventManager.getEventRespData());
                if (bean.getLoginClick() != null) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(bean.getThirdViewName()),
                            "0", ActionEventManager.getEventRespData());
                    bean.getLoginClick().onClick(null);
                    return;
                }
            }
        });

        // The left and right halves pass list entries 0 and 1 to goToDifferentPageOrCallLogin, the
        // same routine used by the single-type icon.
        mLessTwoTypeLeftLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeRightLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
            }
        });

        // Registers focus-driven background switching for the phone field; focus gains are also
        // reported through onEditFocusChanged below.
        checkEditFocusStateAndChangeBg(mPhoneEditText, mPhoneEditTextParent);
    }

    /**
     * Counts the digits before the old cursor in the old text, then adds one for each group
     * boundary passed in the formatted text. For example, eight digits before the cursor map to
     * position 10: 8, plus 1 for passing 3, plus 1 for passing 7. Only digits are counted, so
     * other characters kept by the formatter are skipped.
     */
    private int calculateCursorPosition(String previousText, String newText, int previousCursorPosition) {
        int nonSpaceCount = 0;
        for (int i = 0; i < previousCursorPosition && i < previousText.length(); i++) {
            if (Character.isDigit(previousText.charAt(i))) {
                nonSpaceCount++;
            }
        }

        // 根据格式化后的文本确定新的光标位置
        int newCursorPosition = nonSpaceCount;
        // 考虑是否插入了第一个空格
        if (nonSpaceCount > 3) {
            newCursorPosition += 1;
        }
        // 考虑是否插入了第二个空格
        if (nonSpaceCount > 7) {
            newCursorPosition += 1;
        }

        // 确保光标不在插入的空格之后
        if (previousText.length() > newText.length()) {
            if (newCursorPosition > 0 && newCursorPosition <= newText.length() && newText.charAt(newCursorPosition - 1) == ' ') {
                newCursorPosition--;
            }
        }

        return newCursorPosition;
    }

    /**
     * Resets the screen fully each time it opens. The back image shows if the base allows it or a
     * saved auto-history model exists. The privacy box is pre-checked only when both SdkManager
     * flags are set; otherwise it keeps its state.
     */
    @Override
    public void openView() {
        ActionEventManager.sendAccountEvent("event_login_phone_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.init(getActivity());
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            mBackImageView.setVisibility(View.VISIBLE);
        }
        // Clearing the field runs the text watcher, which resets the background but sends no input
        // event because the text is empty.
        if (mPhoneEditText != null) {
            mPhoneEditText.setText("");
        }

        changeViewBackground(mPhoneEditTextParent, "supreme_all_edit_normal_bg");

        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        }
    }

    /**
     * Same as openView but keeps the typed number, and it always sets the checkbox, unchecking it
     * unless both flags are set.
     */
    @Override
    public void openViewNoClearData() {
        ActionEventManager.sendAccountEvent("event_login_phone_window_show", "0", ActionEventManager.getEventRespData());
        mNPresenter.init(getActivity());
        if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
            mBackImageView.setVisibility(View.VISIBLE);
        }
        changeViewBackground(mPhoneEditTextParent, "supreme_all_edit_normal_bg");

        if (SdkManager.getInstance().isLoginOtherPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
            mPrivacyCheckBox.setChecked(true);
        } else {
            mPrivacyCheckBox.setChecked(false);
        }
    }

    @Override
    void createPresenter() {
        // The presenter gets this dialog as its PhoneOrCodeView, so presenter results call methods
        // such as goToSmsCodePage here.
        mNPresenter = new PhoneCodePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_phone_login_layout");
    }

    @Override
    protected void privacyClick() {
    }

    /**
     * Picks phone or account dialog content, tags it with the source event, and shows the dialog.
     * Agreeing checks the box and resumes the blocked action. Disagreeing marks a pending
     * disagreement in LoginDiagnosticsManager, the same manager onEditFocusChanged calls
     * trackPrivacyDisagreeThenAction on.
     */
    @Override
    protected void processPrivacyDialogClick(boolean iSPhoneLoginType) {
        PrivacyContentModel model;
        if (iSPhoneLoginType) {
            model = mNPresenter.createPrivacyDialogPhoneContentModel();
        } else {
            model = mNPresenter.createPrivacyDialogAccountContentModel();
        }
        model.setFromPage("event_login_phone_privacy_click");
        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_window_show", "0",
                ActionEventManager.getEventRespData());


        // 调用 createPrivacyNewDialog 方法显示隐私协议对话框
        mNPresenter.createPrivacyNewDialog(model,
                // 取消按钮的点击逻辑
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 处理取消按钮的点击事件
                        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_disagree_click", "0",
                                ActionEventManager.getEventRespData());
                        LoginDiagnosticsManager.getInstance().setPrivacyDisagreePending(true);
                    }
                },
                // 确定按钮的点击逻辑
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 处理确定按钮的点击事件
                        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_agree_click", "0",
                                ActionEventManager.getEventRespData());
                        mPrivacyCheckBox.setChecked(true);
                        if (iSPhoneLoginType) {
                            // The number is read again from the field when agree is tapped, not
                            // captured when the code button was clicked.
                            String phoneNumber = mPhoneEditText.getText().toString().replaceAll("\\s+", "");
                            mNPresenter.getPhoneCodeV2(phoneNumber);
                        } else {
                            // In the list path, getCurrentModel returns the model stored by
                            // setCurrentModel before the dialog opened. Types 3 and 4 map to QQ
                            // and WeChat as in choosePosition, and any other type uses its click
                            // handler if one is set.
                            if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                                mNPresenter.qqLogin();
                            } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                                mNPresenter.wechatLogin();
                            } else {
                                if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                                    mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                                }
                            }
                        }
                        // isLogging is cleared after either branch has started its action.
                        mNPresenter.isLogging = false;
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActionEventManager.sendAccountEvent("event_login_phone_privacy_reconfirm_window_shut", "0",
                                ActionEventManager.getEventRespData());
                    }
                });
    }

    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_login_phone_privacy_choose", "0",
                ActionEventManager.getEventRespData());
    }

    /**
     * Presenter callback through PhoneOrCodeView that switches the dialog to the SMS code page.
     */
    @Override
    public void goToSmsCodePage() {
        showSmsCodePage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shut event is sent after the base teardown has run.
        ActionEventManager.sendAccountEvent("event_login_phone_window_shut", "0", ActionEventManager.getEventRespData());
    }

    @Override
    public void backPress() {
        super.backPress();
        // The return click event is sent after the base back handling.
        ActionEventManager.sendAccountEvent("event_login_phone_return_click", "0", ActionEventManager.getEventRespData());
    }

    @Override
    protected void onEditFocusChanged(View editText, boolean hasFocus) {
        // Only a focus gain on the phone field counts: it records an interaction, sends a focus
        // event tagged with the field, and passes "input_focus_phone" to the privacy-disagree
        // tracking.
        if (hasFocus && editText == mPhoneEditText) {
            LoginDiagnosticsManager manager = LoginDiagnosticsManager.getInstance();
            manager.onInteraction();
            Map<String, Object> data = new HashMap<>();
            data.put("field", "phone");
            ActionEventManager.sendAccountEvent("event_login_input_focus", "0", ActionEventManager.getEventRespData(0, "", data));
            manager.trackPrivacyDisagreeThenAction("input_focus_phone");
        }
    }
}
