/*
 * Provides the shared base for the SDK's login dialog pages. It binds the common header views
 * (back, close, logo) and skins them through SkinResUtils, wires the privacy checkbox and privacy
 * text, and routes login-type choices to pages or third-party logins. A second presenter,
 * mNPresenter, does the login work, and lifecycle and activity results are forwarded to it.
 * Privacy consent lives in mCheckedPrivacy and is persisted by savePrivacyState. It is toggled
 * both by the checkbox row handlers and by the clickable span in the privacy text. initChildView
 * assigns the views that all later click handlers use, so it must run first.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.LoginDiagnosticsManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.model.PrivacyContentModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.presenter.BaseLoginPresenter;
import com.fenletix.supremesdk.skin.SkinResUtils;
import com.fenletix.supremesdk.third.SdkWechatManager;
import com.fenletix.supremesdk.view.widget.LinkMovementMethodOverride;

import java.util.HashMap;

/**
 * V is the login view interface the presenter drives, and NP is the login presenter typed to that
 * view, so subclasses reach their own presenter methods through mNPresenter.
 */
public abstract class BaseLoginDialogView<V extends BaseLoginView,
        NP extends BaseLoginPresenter<V>>
        extends BaseDialogView implements BaseLoginView {
    protected ImageView mBackImageView;
    protected TextView mLogoTextview;
    protected ImageView mLogoTextViewBig;
    protected ImageView mCloseImageView;
    protected RelativeLayout mBackRl;
    protected RelativeLayout mCloseRl;
    protected TextView mPrivacyText;
    protected ImageView mWechatButton;
    protected ImageView mQQLoginButton;
    protected CheckBox mPrivacyCheckBox;
    protected RelativeLayout mCheckPrivacyRl;
    /**
     * Login presenter for this page; initNPresenter, goToDifferentPageOrCallLogin,
     * changePrivacyContent and the loading callbacks use it without a null check, so it must be
     * assigned before those run, while onDestroy and onActivityResult tolerate null.
     */
    protected NP mNPresenter;
    /**
     * Starts false and changes only through the two privacy toggles; it gates every third-party
     * login in goToDifferentPageOrCallLogin.
     */
    protected boolean mCheckedPrivacy = false;
    private LinearLayout mPrivacyLinearLayout;

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    protected void initNPresenter() {
        // Dereferences mNPresenter directly, so it must already be set when the base class calls
        // this hook.
        mNPresenter.init(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNPresenter != null) {
            mNPresenter.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both presenters see every result, the login presenter first, so either can react to a
        // third-party login returning through the activity.
        if (mNPresenter != null) {
            mNPresenter.onActivityResult(requestCode, resultCode, data);
        }
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean initPresenter() {
        return false;
    }

    protected boolean showBackImage() {
        return isShowBackImage();
    }

    protected boolean showCloseImage() {
        return true;
    }

    /**
     * Returns the runtime subclass's canonical name; it is compared with
     * ViewManager.SHAN_YAN_CLASS_NAME and sent as the page name in account events.
     */
    protected String getViewName() {
        Class aClass = getClass();
        return aClass.getCanonicalName();
    }

    @Override
    void initChildView(View view) {
        // Views are looked up by resource name, so a layout lacking an id yields null; most views
        // are null-checked below, but mBackRl and mCloseRl get listeners unconditionally, so every
        // layout must contain them.
        mCheckPrivacyRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_privacy_checkbox_rl"));
        mPrivacyCheckBox = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_privacy_checkbox"));
        mPrivacyText = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_privacy_textview"));

        mBackImageView = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image"));
        Drawable backImgDrawable = SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_login_back_img");
        // A skin drawable replaces the layout's default only when the skin supplies one; otherwise
        // the default stays.
        if (backImgDrawable != null) {
            // API 16才有setBackground, 16前可调用setBackgroundDrawable，
            // API 16后该方式被弃用，但是不会移除，所以用API 16前的方式也可以
            mBackImageView.setBackground(backImgDrawable);
        }
        mLogoTextview = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_logo"));
        mLogoTextViewBig = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_logo_big"));
        mCloseImageView = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image"));
        Drawable closeImgDrawable = SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_login_close_img");
        if (closeImgDrawable != null) {
            mCloseImageView.setBackground(closeImgDrawable);
        }
        mBackRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_back_image_rl"));
        mCloseRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_all_login_close_image_rl"));

        // Logo priority: a large skin logo hides the small text logo and fills the big image;
        // failing that, a small skin logo becomes the text view's background with its text
        // cleared; with neither, the page title is shown as text.
        if (mLogoTextview != null && mLogoTextViewBig != null) {
            Drawable logoDrawable = SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_logo_for_skin_img");
            Drawable logoDrawableSmall = SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_logo_img");
            if (logoDrawable != null) {
                mLogoTextview.setVisibility(View.GONE);
                Drawable drawable = SkinResUtils.createTopCenterBackground(logoDrawable);
                mLogoTextViewBig.setImageDrawable(drawable);
            } else {
                if (logoDrawableSmall != null) {
                    mLogoTextview.setText("");
                    mLogoTextview.setBackground(logoDrawableSmall);
                    mLogoTextViewBig.setBackground(null);
                } else {
                    mLogoTextview.setText(getPageTitle());
                }
            }
        }
        if (mCheckPrivacyRl != null) {
            checkPrivacy(mCheckPrivacyRl);
        }
        if (mPrivacyCheckBox != null) {
            checkPrivacy(mPrivacyCheckBox);
        }
        if (mPrivacyText != null) {
            // The simple class name picks the event key sent when the privacy text is clicked; any
            // other subclass gets no privacy text set here and must call changePrivacyContent
            // itself.
            String className = getClass().getSimpleName();
            if (className.equals("AccountDialogView")) {
                changePrivacyContent("", "", "event_login_pass_privacy_click");
            } else if (className.equals("RegisterDialogView")) {
                changePrivacyContent("", "", "event_regist_privacy_click");
            } else if (className.equals("PhoneCodeDialogView")) {
                changePrivacyContent("", "", "event_login_phone_privacy_click");
            } else if (className.equals("ShanYanDialogView")) {
                changePrivacyContent("", "", "event_login_oneclick_privacy_click");
            }
        }
        if (mBackImageView != null) {
            if (!showBackImage()) {
                mBackImageView.setVisibility(View.GONE);
            }
        }
        // Taps are ignored only when the back image is GONE; setShowBackImage(false) makes it
        // INVISIBLE, which does not block this click.
        mBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackImageView.getVisibility() == View.GONE) {
                    return;
                }
                backClick();
            }
        });
        if (mCloseImageView != null) {
            if (!showCloseImage()) {
                mCloseImageView.setVisibility(View.GONE);
            }
        }
        mCloseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseImageView.getVisibility() == View.GONE) {
                    return;
                }

                // Closing records the close type, dismisses the login dialog, then reports result
                // code 1002 with the localized cancel message, or an empty string if that resource
                // is missing.
                LoginDiagnosticsManager.getInstance().setCloseType("event_close_button");
                DialogManager.getInstance().disMissSupremeLoginDialog();
                String message = ResUtils.getString(getActivity(), "supreme_login_cancel");
                SdkManager.getInstance().getGlobalCallBack()
                        .onResult(1002, TextUtils.isEmpty(message) ? "" : message);
            }
        });
    }

    /**
     * Installs the same toggle on both the row and the checkbox. Checking saves the state, updates
     * the checkbox and flag, swaps the skin drawable, then calls privacyChecked with the flag
     * already true. Unchecking also logs an interaction and sends the uncheck event.
     */
    private void checkPrivacy(View privacyParent) {
        privacyParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCheckedPrivacy) {
                    savePrivacyState(true);
                    mPrivacyCheckBox.setChecked(true);
                    mCheckedPrivacy = true;
                    mPrivacyCheckBox.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_checkbox_selected_img"));
                    privacyChecked();
                } else {
                    LoginDiagnosticsManager.getInstance().onInteraction();
                    ActionEventManager.sendAccountEvent("event_login_privacy_uncheck", "0", ActionEventManager.getEventRespData(0, getViewName()));
                    savePrivacyState(false);
                    mPrivacyCheckBox.setChecked(false);
                    mCheckedPrivacy = false;
                    mPrivacyCheckBox.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_checkbox_unselected_img"));
                }
            }
        });
    }

    /**
     * Stores the privacy state under "shanyan_privacy" on the one-click page (移动一键登录) and
     * "login_other_privacy" elsewhere, and mirrors it to SdkManager and the diagnostics manager.
     */
    private void savePrivacyState(boolean checked) {
        LoginDiagnosticsManager.getInstance().setPrivacyChecked(checked);
        if (ViewManager.SHAN_YAN_CLASS_NAME.equals(getViewName())) {
            SpUtils.setSpBoolean(getActivity(), "shanyan_privacy", checked);
            SdkManager.getInstance().setShanYanPrivacyCheck(checked);
        } else {
            SpUtils.setSpBoolean(getActivity(), "login_other_privacy", checked);
            SdkManager.getInstance().setLoginOtherPrivacyCheck(checked);
        }
    }

    /**
     * Empty hook called after the user checks the privacy box; subclasses override it to continue
     * a pending action.
     */
    protected void privacyChecked() {
    }

    @Override
    public void setShowBackImage(boolean showBackImage) {
        // Only hides the image, keeping its layout space; passing true does not make it visible
        // again here.
        if (mBackImageView != null) {
            if (!showBackImage) {
                mBackImageView.setVisibility(View.INVISIBLE);
            }
        }
        super.setShowBackImage(showBackImage);
    }

    /**
     * 更改按钮的背景
     *
     * @param button
     * @param name
     */
    protected void changeButtonBackground(Button button, String name) {
        // A null button returns at once; the drawable lookup below is wrapped so that a missing
        // resource cannot throw out of this method.
        if (button == null) {
            return;
        }
        try {
            ResUtils.getDrawable(getActivity(), "supreme_bg_loginview_img");
        } catch (Exception e) {
        }
    }

    /**
     * 根据登录方式跳转对应页面或调用第三方登录
     *
     * @param thirdModel 对应第三方的model
     */
    public void goToDifferentPageOrCallLogin(final ThirdModel thirdModel) {
        // Routing: 1 or 5 goes to phone login, 1111 to the phone-code page, 2 to the account page,
        // and any other type is treated as third-party. For example, type 4 with privacy unchecked
        // calls processPrivacyDialogClick(false) and does not start WeChat login.
        int loginType = thirdModel.getLoginTypeInt();
        if (loginType == 1
                || loginType == 5) {
            // With one-click login open, the one-click page moves on to the phone-code page and
            // every other page moves to the one-click page; with it closed, phone login always
            // uses the phone-code page.
            if (SdkManager.getInstance().getViewManager().isShanYanOpen()) {
                if (ViewManager.SHAN_YAN_CLASS_NAME.equals(getClass().getCanonicalName())) {
                    showPhoneCodePage();
                } else {
                    showShanYanPage();
                }
            } else {
                showPhoneCodePage();
            }
        } else if (loginType == 1111) {
            showPhoneCodePage();
        } else if (loginType == 2) {
            showAccountPage();
        } else {
            //更新一下当前登录方式
            mNPresenter.setCurrentModel(thirdModel);
            //三方登录，需要判定是否已经选择为否勾选隐私条款
            mNPresenter.mThirdLoginType = String.valueOf(thirdModel.getLoginTypeInt());
            // The model and type string are stored above before this check, so they are already
            // set when the privacy prompt path is taken.
            if (!mCheckedPrivacy) { // 用户未选择隐私权限，弹框请求选择隐私权限
                processPrivacyDialogClick(false);
            } else {
                if (loginType == 3) {
                    // QQ 登录
                    mNPresenter.qqLogin();
                } else if (loginType == 4) {
                    // 微信登录
                    mNPresenter.wechatLogin();
                } else {
                    //自定义
                    if (thirdModel.getLoginClick() != null) {
                        // Custom login handlers receive a null view, so they must not depend on
                        // it.
                        thirdModel.getLoginClick().onClick(null);
                    }
                }
            }

        }
    }

    protected void backClick() {
        backPress();
    }

    /**
     * 点击同意按钮需要处理的操作
     */
    protected void processPrivacyDialogClick(boolean haveChecked) {

    }

    /**
     * 点击同意按钮需要处理的操作
     */
    protected void privacyClick() {

    }

    /**
     * 开始
     */
    @Override
    public void startLoading() {
        // Unblocks login 1.5 s after loading starts by clearing isLogging; the handler uses the
        // calling thread's looper, so this must be called on a thread that has one, normally the
        // main thread.
        super.startLoading();
        //方法结束之后自动延迟1.5秒允许点击
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mNPresenter.isLogging = false;
            }
        }, 1500);
    }

    @Override
    public void startLoadingWitchContent(String content, int endCallbackCode) {
        super.startLoadingWitchContent(content, endCallbackCode);

        // Clears isLogging when the loading dialog is dismissed; setOnDismissListener replaces any
        // listener already on that shared dialog.
        DialogManager.getInstance().getSupremeLoadingDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mNPresenter.isLogging = false;
            }
        });
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Also resets the WeChat callback counter to 0.
        DialogManager.getInstance().dismissSupremeDialog();
        SdkWechatManager.getInstance().setWeChatCallBackCount(0);
    }

    protected String getPageTitle() {
        return "登录";
    }

    @Override
    public void showRealNamePage() {
        // Opens the real-name page with an empty parameter map.
        ViewManager.getInstance().showLoginPage(ViewManager.REAL_NAME_CLASS_NAME, new HashMap<String, String>());
    }

    @Override
    public void showDialogPrivacyContent(String content, String url) {
    }

    /**
     * 切换隐私协议的文字
     *
     * @param appendContent 拼接的文字内容 后面的内容，如   <游戏名称>
     * @param appendUrl     拼接的协议，url
     */
    protected void changePrivacyContent(String appendContent, String appendUrl, String fromPage) {
        // The model adds the prefix "同意 " and makes it clickable, and the presenter builds the
        // spannable text from it; fromPage carries the event key chosen in initChildView.
        PrivacyContentModel privacyContentModel = new PrivacyContentModel();
        privacyContentModel.setAppendContent(appendContent);
        privacyContentModel.setPreContent("同意 ");
        privacyContentModel.setAppendUrl(appendUrl);
        privacyContentModel.setFromPage(fromPage);
        //可点击前缀开关
        privacyContentModel.setPreContentClickable(true);
        //构建一个字符串
        SpannableStringBuilder spannableStringBuilder = mNPresenter.createPrivacySpannableStringBuilder(privacyContentModel, new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // This toggle changes the checkbox and mCheckedPrivacy. Like checkPrivacy, it also
                // writes the state to SpUtils, SdkManager and the diagnostics manager.
                // privacyChecked runs while mCheckedPrivacy is still false.
                if (!mCheckedPrivacy) {
                    savePrivacyState(true);
                    mPrivacyCheckBox.setChecked(true);
                    privacyChecked();
                    mCheckedPrivacy = true;
                    mPrivacyCheckBox.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_checkbox_selected_img"));
                } else {
                    savePrivacyState(false);
                    mPrivacyCheckBox.setChecked(false);
                    mCheckedPrivacy = false;
                    mPrivacyCheckBox.setBackground(SkinResUtils.getSkinDrawable(getActivity(), "supreme_skin_ic_checkbox_unselected_img"));

                }

            }
        });
        if (mPrivacyText != null) {
            mPrivacyText.setBackgroundResource(android.R.color.transparent);

            mPrivacyText.setText(spannableStringBuilder);
            //需要设置此方法后，超链接才能生效
            mPrivacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // Reinstalls the touch override whenever a layout pass finds more than one line; the
            // listener is never removed, so it fires on every later layout too.
            mPrivacyText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (mPrivacyText != null && mPrivacyText.getLineCount() > 1) {
                        mPrivacyText.setOnTouchListener(new LinkMovementMethodOverride());
                    }
                }
            });
            // Installed immediately as well, so single-line text also uses the override.
            mPrivacyText.setOnTouchListener(new LinkMovementMethodOverride());
        } else {
            Logger.showLogI("privacy text no init");
        }
    }

    /**
     * 跳转协议界面后，需要重置按钮背景
     */
    public static class MyUrlSpan extends URLSpan {
        /**
         * Fields kept for onClick: url is opened, choosePage is the event key sent, and mActivity
         * starts the viewer.
         */
        private String url;
        private String choosePage;
        private Activity mActivity;

        public MyUrlSpan(String url, String choosePage, Activity activity) {
            super(url);
            this.url = url;
            this.choosePage = choosePage;
            mActivity = activity;
        }

        /**
         * This constructor leaves choosePage and mActivity null.
         */
        public MyUrlSpan(Parcel src, String url) {
            super(src);
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // Focus and background are cleared so a tapped link leaves no highlight on the text
            // view. The event is sent before the browser intent, and any failure to start it, such
            // as a malformed URL or no app to handle it, is swallowed.
            widget.clearFocus();
            widget.setBackgroundColor(0);
            ActionEventManager.sendAccountEvent(choosePage, "0", ActionEventManager.getEventRespData());
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mActivity.startActivity(intent);
            } catch (Exception e) {
                //吞异常
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Draws the link with the span's colour but without an underline.
            ds.setUnderlineText(false);
        }
    }

    /**
     * QQ登录 是否开启
     *
     * @return
     */
    protected boolean hasQQLogin() {
        //有appid，并且服务端控制
        boolean checkAppId = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        // QQ login shows only if an app id is configured and the server switch is open; either
        // alone is not enough.
        boolean serviceClose = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isQQLoginOpen();

        return checkAppId && serviceClose;
    }

    /**
     * 微信登录 是否开启
     *
     * @return
     */
    protected boolean hasWechatLogin() {
        //有appid，并且服务端控制
        boolean checkAppId = !TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        // WeChat login shows only if an app id is configured and the server switch is open.
        boolean serviceClose = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isWechatLoginOpen();

        return checkAppId && serviceClose;
    }

    /**
     * 短信 是否开启
     *
     * @return
     */
    protected boolean hasSmsLogin() {
        //服务端控制
        boolean serviceClose = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isSmsLoginOpen();

        // SMS login depends only on the server switch, with no app id check.
        return serviceClose;
    }


    /**
     * 账号 是否开启
     *
     * @return
     */
    protected boolean hasAccountLogin() {
        //服务端控制
        boolean serviceClose = SdkManager.getInstance().getViewManager().getLoginSwitchModel().isPwdLoginOpen();

        // Password login depends only on the server switch.
        return serviceClose;
    }
}
