/*
 * Drives the one-click login dialog page: it shows the cached phone number, the one-click login
 * button, the other login entries and the privacy agreement line. initChildView finds every view
 * and chooses one of several layouts, based on the SDK config and on how many models the
 * presenter's third-party list holds. It then calls initListener, which wires each entry to the
 * presenter. Any login other than the account, phone-code and "more" entries is gated on
 * mCheckedPrivacy; when that flag is unset, a confirmation dialog is raised whose agree button
 * finishes the pending login. Each visible step is reported through ActionEventManager, most of
 * them with the presenter's channel map.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.ShanYanView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.LoginDiagnosticsManager;
import com.fenletix.supremesdk.manager.OneClickLoginManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ToastManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.ShanYanPresenter;
import com.fenletix.supremesdk.view.adapter.HorizontalAdapter;
import com.fenletix.supremesdk.view.adapter.HorizontalSpaceItemDecoration;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

/**
 * Generic parameters bind this page to ShanYanPresenter, created in createPresenter and reached
 * through mNPresenter by every handler below.
 */
public class ShanYanDialogView extends BaseLoginDialogView<ShanYanView, ShanYanPresenter>
        implements ShanYanView {

    private ImageView mAccountImage;

    private RelativeLayout mPhoneEditRl;
    private ImageView mPhoneEditImageView;

    /**
     * Row used when the third-party list holds one or two models; the left half always maps to
     * list index 0 and the right half to index 1.
     */
    private LinearLayout mLessTwoTypeParentLl;
    private LinearLayout mLessTwoTypeLeftLL;
    private LinearLayout mLessTwoTypeRightLL;
    private TextView mLessTwoTypeLeftTv;
    private ImageView mLessTwoTypeLeftIv;
    private TextView mLessTwoTypeRightTv;
    private ImageView mLessTwoTypeRightIv;
    private View mLessTwoTypeMiddleView;

    private TextView mPhoneNumberTextView; // 手机号码

    private View mButtonTopView;
    private SupremeCustomButton mLoginButton; // 登录按钮
    private View mButtonMarginBottom; // 按钮底部距离

    private RecyclerView mRecyclerView; // 三方登录列表
    private HorizontalAdapter mHorizontalAdapter; // 三方登录adapter

    private RelativeLayout mLoginOthersParent;  //  其它登录方式父 parent

    /**
     * 唯一三方登录方式
     */
    private LinearLayout mThirdTypeParentLl;
    private ImageView mThirdTypeLeftIv;
    private LinearLayout mThirdTypeLeftLl;

    private View mThirdTypeMiddleView;

    private ImageView mThirdTypeRightIv;

    private View mPrivacyExtendView;

    private RelativeLayout mPhoneOrAccountLoginTypeRl;
    private RelativeLayout mQQLoginTypeRl;
    private RelativeLayout mWechatTypeRl;

    private ImageView mShowFirstText;
    private ImageView mShowSecondText;
    private ImageView mShowThirdText;
    private TextView mShowPrivacyView;

    /**
     * Runs during view setup. The branch order below decides which entry layout is visible: the
     * single configured third-party type wins, then an empty list, then one or two models, and
     * finally the horizontal list for three or more.
     */
    @Override
    void initChildView(View rootView) {
        super.initChildView(rootView);

        mPhoneNumberTextView = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_text"));
        // The number shown comes from the login cache and is set once here, not refreshed when the
        // page reopens.
        mPhoneNumberTextView.setText(SdkManager.getInstance().getLoginCachesModel().getShanYanNumber());
        mLoginButton = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_button"));
        mPhoneEditImageView = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_iv"));
        mLoginOthersParent = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_others_parent"));
        mButtonMarginBottom = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_button_margin_bottom_view"));
        mRecyclerView = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_choose_login_rv"));
        mPhoneEditRl = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_phone_number_rl"));
        // The change-number row is hidden here, so its click listener in initListener only fires
        // if the row is later made visible.
        mPhoneEditRl.setVisibility(View.GONE);

        // 只展示一个／二个登录方式的部分
        mLessTwoTypeParentLl = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_parent_ll"));
        mLessTwoTypeLeftLL = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_ll"));
        mLessTwoTypeRightLL = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_ll"));
        mLessTwoTypeLeftTv = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_tv"));
        mLessTwoTypeLeftIv = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_left_iv"));
        mLessTwoTypeRightTv = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_tv"));
        mLessTwoTypeRightIv = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_right_iv"));
        mLessTwoTypeMiddleView = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_shanyan_login_less_two_login_middle_view"));

        // Built before the layout branch and before initListener, because the adapter is needed
        // both for the RecyclerView case and for setItemChooseListener, which is called for every
        // layout.
        mHorizontalAdapter = new HorizontalAdapter(getActivity(), mNPresenter.getThirdModelList());
        mPrivacyExtendView = rootView.findViewById(
                ResUtils.getId(getActivity(), "supreme_shanyan_login_privacy_extend_view"));

        // 只展示唯一的登录方式
        mThirdTypeParentLl = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_taptap_or_hykb_parent_ll"));
        mThirdTypeLeftIv = rootView.findViewById(ResUtils.getId(getActivity(), "supreme_third_login_left_iv"));
        mThirdTypeLeftLl = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_third_login_left_ll"));
        mThirdTypeMiddleView = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_account_third_middle_view"));
        mThirdTypeRightIv = rootView
                .findViewById(ResUtils.getId(getActivity(), "supreme_third_login_right_iv"));

        // A non-empty only-third-login type from the config replaces both the less-than-two row
        // and the other-logins area with the two-icon row. Index 0 and index 1 of the list are
        // read unconditionally, so this branch needs at least two models.
        if (!TextUtils.isEmpty(SdkManager.getInstance().getConfig().getTheOnlyThirdLoginType())) {

            mLessTwoTypeParentLl.setVisibility(View.GONE);
            mLoginOthersParent.setVisibility(View.GONE);
            mThirdTypeParentLl.setVisibility(View.VISIBLE);
            // 左边的登录方式
            mThirdTypeLeftLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Overwrites the first model's login type with 1111 before dispatch, so
                    // goToDifferentPageOrCallLogin sees that value rather than the type the list
                    // was built with.
                    mNPresenter.getThirdModelList().get(0).setLoginTypeInt(1111);

                    goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(0));
                }
            });
            // Only the right icon gets its image from the model; the left side keeps whatever the
            // layout supplies.
            mThirdTypeRightIv.setImageResource(mNPresenter.getThirdModelList().get(1).getThirdViewResId());

            mThirdTypeRightIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    goToDifferentPageOrCallLogin(mNPresenter.getThirdModelList().get(1));
                }
            });
        } else {
            // With no alternatives, the bottom margin view is shown so the login button keeps its
            // spacing once the other rows are gone.
            if (mNPresenter.getThirdModelList().isEmpty()) {
                // 当闪验列表为空
                mLoginOthersParent.setVisibility(View.GONE);
                mButtonMarginBottom.setVisibility(View.VISIBLE);
                mLessTwoTypeParentLl.setVisibility(View.GONE);
            } else {
                // 当闪验列表不为空
                if (mNPresenter.getThirdModelList().size() == 1) {
                    // 闪验列表只有一个
                    mLoginOthersParent.setVisibility(View.GONE);
                    // One model: the row is shown with only its left half, and the right text,
                    // right icon and divider are hidden.
                    mButtonMarginBottom.setVisibility(View.GONE);
                    mLessTwoTypeParentLl.setVisibility(View.VISIBLE);
                    mLessTwoTypeRightTv.setVisibility(View.GONE);
                    mLessTwoTypeRightIv.setVisibility(View.GONE);
                    mLessTwoTypeMiddleView.setVisibility(View.GONE);

                    // The label comes from the presenter's mapping of the model's integer login
                    // type, while the icon uses the model's own drawable resource id.
                    String loginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
                    mLessTwoTypeLeftTv.setText(loginName);
                    mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

                } else if (mNPresenter.getThirdModelList().size() == 2) {
                    // 闪验列表有两个
                    mLoginOthersParent.setVisibility(View.GONE);
                    mButtonMarginBottom.setVisibility(View.GONE);
                    mLessTwoTypeParentLl.setVisibility(View.VISIBLE);

                    // Two models fill both halves in list order, index 0 on the left and index 1
                    // on the right.
                    String loginName = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(0).getLoginTypeInt());
                    mLessTwoTypeLeftTv.setText(loginName);
                    mLessTwoTypeLeftIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(0).getThirdViewResId()));

                    String loginName2 = mNPresenter.getLoginName(mNPresenter.getThirdModelList().get(1).getLoginTypeInt());
                    mLessTwoTypeRightTv.setText(loginName2);
                    mLessTwoTypeRightIv.setBackground(mNPresenter.getDrawable(getActivity(), mNPresenter.getThirdModelList().get(1).getThirdViewResId()));

                } else {
                    // 超过两种登录方式时用横向 recyclerView 展示
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    // With three or more models, the horizontal list takes over; its click
                    // handling lives in the adapter listener set in initListener.
                    linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(mHorizontalAdapter);
                    // The spacing argument is 30 for exactly three items and 20 for four or more,
                    // so a list of three is spread wider than a longer one.
                    if (mNPresenter.getThirdModelList().size() == 3) {
                        mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 30));
                    } else {
                        mRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getActivity(), 20));
                    }


                }
            }
        }


        // The privacy line is only changed when both the cached name and URL are non-empty. The
        // name is wrapped in 《》 brackets, so a name "X" becomes "《X》".
        String privacyOne = SdkManager.getInstance().getLoginCachesModel().getShanYanName();
        String privacyOneUrl = SdkManager.getInstance().getLoginCachesModel().getShanYanUrl();

        if (!TextUtils.isEmpty(privacyOne) && !TextUtils.isEmpty(privacyOneUrl)) {
            changePrivacyContent("《" + privacyOne + "》", privacyOneUrl, "event_login_oneclick_privacy_click");
        }

        // Must run after all views and mHorizontalAdapter are assigned, since it attaches
        // listeners to them.
        initListener();

        // When the page is re-attached while a toast is showing, the toast is shown again on this
        // page's parent, so it is not lost behind the dialog.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // 窗口被添加，需要检测 toast，从而显示 toast
                if (ToastManager.getInstance().isToastShowing()) {
                    // Re-shows only when the toast's current root is the activity content view.
                    // The parent of getRootView() is cast to FrameLayout, so that parent must be a
                    // FrameLayout.
                    if (ToastManager.getInstance().getCurrentRootView().getId() == android.R.id.content) {
                        ToastManager.getInstance().showToast((FrameLayout) getRootView().getParent(), ToastManager.getInstance().getContent());
                    }
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });

    }

    @Override
    protected String getViewName() {
        return ViewManager.SHAN_YAN_CLASS_NAME;
    }

    /**
     * Every handler reads mNPresenter.getThirdModelList() at click time by index, so the list
     * order must match the order the views were laid out in.
     */
    private void initListener() {

        mHorizontalAdapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {

                // position is the adapter position, which is assumed to index the same list the
                // adapter was constructed with.
                ThirdModel thirdModel = mNPresenter.getThirdModelList().get(position);

                // Type 1000 opens the more-logins page without touching the current model or the
                // privacy check.
                if (thirdModel.getLoginTypeInt() == 1000) {
                    // 选择了其它登录方式 - 此按钮处理特殊不经过其他方式处理
                    showMoreLoginPage();
                    return;
                }

                // current是当前登录方式
                mNPresenter.setCurrentModel(thirdModel);

                // setCurrentModel runs before every check below, so a later privacy-dialog agree
                // click knows which login was picked. Types 2 (account page) and 1 (phone code
                // page) only navigate and skip the privacy gate.
                if (thirdModel.getLoginTypeInt() == 2) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("pass"), "0", ActionEventManager.getEventRespData());
                    showAccountPage();
                    return;
                }

                if (thirdModel.getLoginTypeInt() == 1) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("phone"), "0", ActionEventManager.getEventRespData());
                    showPhoneCodePage();
                    return;
                }

                // Any remaining login needs agreement first. The dialog is opened in non-phone
                // mode, so its agree button dispatches on the current model's type, and the chosen
                // type is also stored as a string on the presenter.
                if (!mCheckedPrivacy) {
                    // 显示用户协议界面
                    processPrivacyDialogClick(false);

                    // 记录点击的登录方式
                    mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());

                    return;
                }

                // Type 3 goes to QQ login and type 4 to WeChat login. Any other type is logged by
                // its view name and runs the model's own click callback with a null view, and only
                // when that callback is set.
                if (thirdModel.getLoginTypeInt() == 3) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("QQ"), "0", ActionEventManager.getEventRespData());
                    mNPresenter.qqLogin();
                } else if (thirdModel.getLoginTypeInt() == 4) {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction("weixin"), "0", ActionEventManager.getEventRespData());
                    mNPresenter.wechatLogin();
                } else {
                    ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeChooseAction(thirdModel.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                    if (thirdModel.getLoginClick() != null) {
                        ActionEventManager.sendAccountEvent(ActionEventManager.getLoginTypeCallThirdAction(thirdModel.getThirdViewName()), "0", ActionEventManager.getEventRespData());
                        thirdModel.getLoginClick().onClick(null);
                    }
                }
            }
        });

        // 一键登录
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap is logged before the privacy check, so it is reported even when the
                // dialog interrupts the login.
                ActionEventManager.sendAccountEvent("event_login_oneclick_cta_click", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
                // Passing true makes the dialog's agree button call shanYanLogin instead of a
                // third-party login.
                if (!mCheckedPrivacy) {
                    // 显示用户协议界面
                    processPrivacyDialogClick(true);
                    return;
                }

                mNPresenter.shanYanLogin();
            }
        });

        // 切换手机号码
        mPhoneEditRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhoneCodePage();

            }
        });

        // 只有没有超过两种方式的登录
        mLessTwoTypeLeftLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left and right halves always dispatch list entries 0 and 1, matching how the
                // less-than-two row was filled in initChildView.
                goToDifferentPageOrCallLogin(
                        mNPresenter.getThirdModelList().get(0));
            }
        });

        mLessTwoTypeRightLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDifferentPageOrCallLogin(
                        mNPresenter.getThirdModelList().get(1));

            }
        });

    }

    /**
     * isPhoneChoose selects the dialog content model, and it also selects what the agree button
     * does: one-click login when true, otherwise a dispatch on the presenter's current model.
     */
    @Override
    protected void processPrivacyDialogClick(boolean isPhoneChoose) {
        PrivacyContentModel privacyDialogContentModel;
        if (isPhoneChoose) {
            privacyDialogContentModel = mNPresenter.createPrivacyDialogPhoneContentModel();
        } else {
            privacyDialogContentModel = mNPresenter.createPrivacyDialogAccountContentModel();
        }

        // Whatever content model is built, it is tagged with the one-click privacy source name
        // before the dialog is created.
        privacyDialogContentModel.setFromPage("event_login_oneclick_privacy_click");

        // 二次协议确认弹窗显示
        ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_window_show", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));

        // Argument order is disagree listener, agree listener, then dismiss listener. The dismiss
        // event is sent separately from the disagree and agree events.
        mNPresenter.createPrivacyNewDialog(privacyDialogContentModel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_disagree_click", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
                // Disagreeing only logs the event and raises a pending flag in
                // LoginDiagnosticsManager; no login is attempted.
                LoginDiagnosticsManager.getInstance().setPrivacyDisagreePending(true);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_agree_click", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
                // Ticking the checkbox records the agreement on the page before the login starts.
                mPrivacyCheckBox.setChecked(true);

                if (isPhoneChoose) {
                    // 一键登录
                    mNPresenter.shanYanLogin();
                } else {
                    // Mirrors the dispatch in the adapter listener (3 for QQ, 4 for WeChat,
                    // otherwise the model's own callback), but without sending the choose events
                    // again.
                    if (mNPresenter.getCurrentModel().getLoginTypeInt() == 3) {
                        // 直接调用qq登录
                        mNPresenter.qqLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginTypeInt() == 4) {
                        // 直接调用微信登录
                        mNPresenter.wechatLogin();
                    } else if (mNPresenter.getCurrentModel().getLoginClick() != null) {
                        mNPresenter.getCurrentModel().getLoginClick().onClick(null);
                    }
                }
                // Cleared after every agree path, including the one where no login call is made.
                mNPresenter.isLogging = false;

            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_reconfirm_window_shut", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
            }
        });
    }

    @Override
    public void goToNextPage() {

    }

    @Override
    public void getPhoneNumber(String firstPhone, String number, String errorStr) {

    }

    @Override
    protected void privacyClick() {

    }

    /**
     * Only logs the checkbox event; the checked state itself is handled by the base class.
     */
    @Override
    protected void privacyChecked() {
        ActionEventManager.sendAccountEvent("event_login_oneclick_privacy_choose", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
    }

    @Override
    public void showDialogPrivacyContent(String one, String two) {

    }

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public void backPress() {
        super.backPress();
        // Base back handling runs first, then the return click is logged.
        ActionEventManager.sendAccountEvent("event_login_oneclick_return_click", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
    }

    @Override
    public void openView() {

        // Presenter init runs each time the page opens, before either branch below.
        ActionEventManager.sendAccountEvent("event_login_oneclick_window_show", "0", ActionEventManager.getEventRespData(mNPresenter.getOneClickChannelMap()));
        mNPresenter.init(getActivity());

        // When the one-click login type is 1, this page's root is hidden and OneClickLoginManager
        // opens its own page under this view's name. Otherwise this dialog is shown and refreshed.
        if (OneClickLoginManager.getInstance().getLoginType() == 1) {
            // 如果是一键登录进行此处的调用。
            mRootView.setVisibility(View.GONE);
            OneClickLoginManager.getInstance().openPage(ViewManager.SHAN_YAN_CLASS_NAME);
        } else {

            // Refreshes the horizontal list from the presenter's current model list.
            if (mHorizontalAdapter != null) mHorizontalAdapter.notifyDataSetChanged();

            // The back button is shown when the base class allows it or when an auto-login history
            // model exists; it is never hidden here.
            if (showBackImage() || SdkActionDelegate.getAutoHistoryModel(getActivity()) != null) {
                mBackImageView.setVisibility(View.VISIBLE);
            }

            // The checkbox is pre-ticked only when both SDK flags are set, and that lets clicks
            // pass the mCheckedPrivacy gate without the dialog.
            if (SdkManager.getInstance().isShanYanPrivacyCheck() && SdkManager.getInstance().isOpenPageCheckPrivacy()) {
                // 协议勾选处理
                mPrivacyCheckBox.setChecked(true);
            }
        }
    }

    @Override
    void createPresenter() {
        // Called by the base class to create mNPresenter, which every other method here depends
        // on.
        mNPresenter = new ShanYanPresenter(this);
    }

    @Override
    public int getLayoutId() {
        // The layout is looked up by resource name at runtime, so every id name used in
        // initChildView must exist in it.
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_shanyan_login_layout");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This shut event is sent without the channel map, unlike the other events on this page.
        ActionEventManager.sendAccountEvent("event_login_oneclick_window_shut", "0", ActionEventManager.getEventRespData());

    }

}
