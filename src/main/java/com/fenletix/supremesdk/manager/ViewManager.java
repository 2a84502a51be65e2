/*
 * Keeps the SDK's dialog pages and the login options that decide which of them appear, in one
 * instance reached through getInstance(). Login pages pass through showLoginPage, which reorders
 * the back stack in mViewNames with the check* methods, reuses or builds the page via mViewMap and
 * createView, then hands it to showPage to be shown in the dialog DialogManager supplies;
 * backPressLoginPage pops that stack. Pay and verify pages skip the stack and are rebuilt on each
 * call. The two config parsers fill the shared LoginSwitchModel and the third-party sort map, and
 * sortThirdModel turns that map into the ordered list of third-party login entries.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gs.sdk.utils.ResourceUtils;
import com.alibaba.fastjson.JSON;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.SpUtils;
import com.fenletix.supremesdk.model.LoginSwitchModel;
import com.fenletix.supremesdk.model.SdkLoginConfigModel;
import com.fenletix.supremesdk.model.ThirdModel;
import com.fenletix.supremesdk.view.activity.AccountDialogView;
import com.fenletix.supremesdk.view.activity.BaseDialogView;
import com.fenletix.supremesdk.view.activity.BindPhoneDialogView;
import com.fenletix.supremesdk.view.activity.HistoryDialogView;
import com.fenletix.supremesdk.view.activity.MoreLoginDialogView;
import com.fenletix.supremesdk.view.activity.PayCodeDialogView;
import com.fenletix.supremesdk.view.activity.PayDialogView;
import com.fenletix.supremesdk.view.activity.PayResultDialogView;
import com.fenletix.supremesdk.view.activity.PaySingleCodeDialogView;
import com.fenletix.supremesdk.view.activity.PhoneCodeDialogView;
import com.fenletix.supremesdk.view.activity.RealNameDialogView;
import com.fenletix.supremesdk.view.activity.RegisterDialogView;
import com.fenletix.supremesdk.view.activity.ShanYanDialogView;
import com.fenletix.supremesdk.view.activity.SmsCodeDialogView;
import com.fenletix.supremesdk.view.activity.VerifyDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewManager {
    public final static String VIEW_TYPE_LOGIN = "login";
    public final static String VIEW_TYPE_BIND = "bind";
    public final static String VIEW_TYPE_REAL_NAME = "real_name";
    public final static String VIEW_TYPE_PAY = "pay";

    public final static String VIEW_TYPE_VERIFY = "verify";

    public static final String ALI_AUTH_PAGE_NAME = "com.mobile.auth.gatewayauth.LoginAuthActivity";
    /**
     * Canonical names serve as keys in mViewMap and mViewNames and are also passed to
     * Class.forName in createView, which accepts them only while the canonical name equals the
     * binary name, as it does for top-level classes.
     */
    public static final String ACCOUNT_CLASS_NAME = AccountDialogView.class.getCanonicalName();
    public static final String PHONE_CODE_CLASS_NAME = PhoneCodeDialogView.class.getCanonicalName();
    public static final String REGISTER_CLASS_NAME = RegisterDialogView.class.getCanonicalName();
    public static final String REAL_NAME_CLASS_NAME = RealNameDialogView.class.getCanonicalName();
    public static final String SMS_CODE_CLASS_NAME = SmsCodeDialogView.class.getCanonicalName();
    public static final String HISTORY_CLASS_NAME = HistoryDialogView.class.getCanonicalName();
    public static final String SHAN_YAN_CLASS_NAME = ShanYanDialogView.class.getCanonicalName();

    public static final String PAY_CLASS_NAME = PayDialogView.class.getCanonicalName();

    public static final String PAY_RESULT_CLASS_NAME = PayResultDialogView.class.getCanonicalName();

    public static final String PAY_CODE_CLASS_NAME = PayCodeDialogView.class.getCanonicalName();

    public static final String PAY_SINGLE_CODE_CLASS_NAME = PaySingleCodeDialogView.class.getCanonicalName();

    public static final String BIND_PHONE_CLASS_NAME = BindPhoneDialogView.class.getCanonicalName();

    public static final String MORE_LOGIN_CLASS_NAME = MoreLoginDialogView.class.getCanonicalName();
    public static final String VERIFY_LOGIN_CLASS_NAME = VerifyDialogView.class.getCanonicalName();

    private Activity mActivity;
    /**
     * Chooses the page getViewClassName returns; null or empty means the account page.
     */
    private String mViewType;

    /**
     * When true, getLoginView returns the history page ahead of every other choice.
     */
    private boolean isLogoutCall = false;
    private boolean isFirstHistoryView = false;

    /**
     * Back stack of login page class names: index 0 is the root page, which gets no back image,
     * and the last element is what backPressLoginPage shows next. checkOthersPage never adds a
     * name that is already present, so names stay unique.
     */
    private List<String> mViewNames;
    /**
     * Cache of login pages keyed by class name, filled only by showLoginPage; a cached page is not
     * given init again.
     */
    private Map<String, BaseDialogView> mViewMap;
    /**
     * Keys are sort positions, so iteration in sortThirdModel runs in ascending order; two entries
     * with the same position keep only the last one written.
     */
    private TreeMap<Integer, String> mThirdLoginSortMap;
    /**
     * Filled by sortThirdModel, which appends; only the config parsers clear it.
     */
    private List<ThirdModel> mThirdSortModel;
    /**
     * Keys are agreement labels wrapped in 《》, kept in the order the privacy array lists them.
     */
    private Map<String, String> mAgreementMap;
    private String mV2LoginConfig;
    private LoginSwitchModel mLoginSwitchModel;


    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that happen once even across threads.
     */
    private static class ViewManagerHolder {
        private static final ViewManager INSTANCE = new ViewManager();
    }

    private ViewManager() {
        mThirdLoginSortMap = new TreeMap<>();
        mThirdSortModel = new ArrayList<>();
        mViewNames = new ArrayList<>();
        mViewMap = new LinkedHashMap<>();
        mAgreementMap = new LinkedHashMap<>();
    }

    public static ViewManager getInstance() {
        return ViewManagerHolder.INSTANCE;
    }

    /**
     * Calls the no-argument constructor by reflection. On an access or instantiation failure it
     * logs and returns null; an unknown class name is rethrown unchecked as a RuntimeException.
     */
    public BaseDialogView createView(String className) {
        BaseDialogView dialogView = null;
        try {
            dialogView = (BaseDialogView) Class.forName(className).newInstance();
        } catch (IllegalAccessException e) {
            Logger.showLogD("view create IllegalAccessException");
        } catch (InstantiationException e) {
            Logger.showLogD("view create InstantiationException");
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        return dialogView;
    }

    /**
     * Reuses the cached page when one exists, otherwise builds one. It then adjusts the back stack
     * and shows the page. Example with free login off: stack [History, Account, Register] and
     * className PhoneCode; checkAccountPage puts PhoneCode at index 1 and drops Register, giving
     * [History, PhoneCode]. checkOthersPage then finds it present, and index 1 turns the back
     * image on.
     */
    public void showLoginPage(String className, Map<String, String> params) {
        boolean isViewExists = true;
        BaseDialogView dialogView = mViewMap.get(className);
        if (dialogView == null) {
            isViewExists = false;
            dialogView = createView(className);
        }

        // Order matters: the history page must settle at index 0 before the swap checks look up
        // indexes, and checkOthersPage must run last so it only appends names the swaps did not
        // already place.
        checkHistoryPage();
        checkShanYanPage(className);
        checkAccountPage(className);
        checkPhoneCodePage(className);
        checkOthersPage(className);

        // indexOf returns -1 for pages never put on the stack (SMS code, more login), so those
        // pages also get a back image.
        if (mViewNames.indexOf(className) != 0) {
            dialogView.setShowBackImage(true);
        } else {
            dialogView.setShowBackImage(false);
        }

        showPage(dialogView, params, isViewExists, VIEW_TYPE_LOGIN);
        // The page is cached only after showPage, so its first showing runs init and later ones
        // skip it.
        mViewMap.put(className, dialogView);
        LoginDiagnosticsManager.getInstance().setCurrentPageName(className);
    }

    /**
     * Pops className off the stack and shows whatever is now on top. The stack must be non-empty,
     * since get(0) is read first. Pressing back on the root page does nothing. If className is not
     * on the stack, nothing is removed and the current top is shown again.
     */
    public void backPressLoginPage(String className) {
        if (mViewNames.get(0).equals(className)) {
            return;
        }
        if (mViewNames.contains(className)) {
            mViewNames.remove(className);
        }
        // The new top is the last element, after the removal above.
        className = mViewNames.get(mViewNames.size() - 1);
        boolean isViewExists = true;
        BaseDialogView dialogView = mViewMap.get(className);
        if (dialogView == null) {
            isViewExists = false;
            dialogView = createView(className);
        }
        if (mViewNames.indexOf(className) != 0) {
            dialogView.setShowBackImage(true);
        } else {
            dialogView.setShowBackImage(false);
        }
        // init receives this inflated view only when the page was just created; a cached page
        // keeps the view it was first given.
        View view = DialogManager.getInstance().getLayoutInflater().inflate(dialogView.getLayoutId(), null);
        dialogView.sendData(new HashMap<>());
        if (!isViewExists) {
            dialogView.init(view);
        }
        // Only the phone code page is reopened through openViewNoClearData when returned to; every
        // other page goes through openView.
        if (className.equals(PHONE_CODE_CLASS_NAME)) {
            dialogView.openViewNoClearData();
        } else {
            dialogView.openView();
        }
        DialogManager.getInstance().showSupremeLoginDialog();
        DialogManager.getInstance().getSupremeLoginDialog().showView(dialogView);
        LoginDiagnosticsManager.getInstance().setCurrentPageName(className);
    }

    /**
     * Prepares a page and routes it to the pay, login or verify dialog by type; for any other type
     * the page is prepared but no dialog is shown. For the first login showing it also sends
     * timing events. Example: start at 1000 ms and end at 1120 ms send a duration of 120 together
     * with the first page's name.
     */
    private void showPage(BaseDialogView dialogView, Map<String, String> params, boolean isViewExists, String type) {
        // Read before showSupremeLoginDialog runs, so it reflects whether a login dialog existed
        // before this call; only that first showing is timed.
        boolean isOpenSdk = VIEW_TYPE_LOGIN.equals(type) && DialogManager.getInstance().getSupremeLoginDialog() == null;
        long dialogShowStartTime = 0;
        if (isOpenSdk) {
            dialogShowStartTime = System.currentTimeMillis();
            ActionEventManager.sendBaseEvent("event_login_dialog_show_start", "0", ActionEventManager.getEventRespData());
        }
        View mRootView = DialogManager.getInstance().getLayoutInflater().inflate(dialogView.getLayoutId(), null);
        // sendData runs before init and openView, so the page has its params by the time either
        // runs.
        dialogView.sendData(params);
        if (!isViewExists) {
            dialogView.init(mRootView);
        }
        dialogView.openView();
        if (VIEW_TYPE_PAY.equals(type)) {
            DialogManager.getInstance().showSupremePayDialog();
            DialogManager.getInstance().getSupremePayDialog().showView(dialogView);
        } else if (VIEW_TYPE_LOGIN.equals(type)) {
            DialogManager.getInstance().showSupremeLoginDialog();
            DialogManager.getInstance().getSupremeLoginDialog().showView(dialogView);
            LoginDiagnosticsManager.getInstance().setCurrentPageName(dialogView.getClass().getCanonicalName());
            if (isOpenSdk) {
                long duration = System.currentTimeMillis() - dialogShowStartTime;
                Map<String, Object> params1 = new HashMap<>();
                params1.put("duration", duration);
                params1.put("first_page", dialogView.getClass().getCanonicalName());
                ActionEventManager.sendBaseEvent("event_login_dialog_show_end", "0", ActionEventManager.getEventRespData(0, "", params1));
                // Diagnostics get the dialog's capture root only on that first timed showing.
                LoginDiagnosticsManager.getInstance().onDialogShow(DialogManager.getInstance().getSupremeLoginDialog().getCaptureRoot());
            }
        } else if (VIEW_TYPE_VERIFY.equals(type)) {
            DialogManager.getInstance().showSupremeVerifyDialog();
            DialogManager.getInstance().getSupremeVerifyDialog().showView(dialogView);
        }
    }

    /**
     * Pay pages are built anew with isViewExists false, so init always runs; they are never cached
     * or put on the back stack.
     */
    public void showPayPage() {
        BaseDialogView dialogView = createView(PAY_CLASS_NAME);
        showPage(dialogView, new HashMap<>(), false, VIEW_TYPE_PAY);
    }

    public void showPayResultPage(Map<String, String> params) {
        BaseDialogView dialogView = createView(PAY_RESULT_CLASS_NAME);
        showPage(dialogView, params, false, VIEW_TYPE_PAY);
    }

    public void showQRCodePage(Map<String, String> params) {
        BaseDialogView dialogView = createView(PAY_CODE_CLASS_NAME);
        showPage(dialogView, params, false, VIEW_TYPE_PAY);
    }

    public void showPaySingleCodePage(Map<String, String> params) {
        BaseDialogView dialogView = createView(PAY_SINGLE_CODE_CLASS_NAME);
        showPage(dialogView, params, false, VIEW_TYPE_PAY);
    }

    public void showVerifyPage(Map<String, String> params) {
        BaseDialogView dialogView = createView(VERIFY_LOGIN_CLASS_NAME);
        showPage(dialogView, params, false, VIEW_TYPE_VERIFY);
    }

    /**
     * When an auto-login history record exists, puts the history page at index 0, moving it there
     * if it sits elsewhere ([Account, History] becomes [History, Account]). When no record exists
     * and the stack is rooted at history, the whole stack is cleared so the next page becomes the
     * root.
     */
    public void checkHistoryPage() {
        if (SdkActionDelegate.getAutoHistoryModel(SdkManager.getInstance().getActivity()) != null) {
            if (mViewNames.isEmpty()) {
                mViewNames.add(HISTORY_CLASS_NAME);
            } else {
                if (!mViewNames.get(0).equals(HISTORY_CLASS_NAME)) {
                    mViewNames.remove(HISTORY_CLASS_NAME);
                    mViewNames.add(0, HISTORY_CLASS_NAME);
                }
            }
        } else {
            if (!mViewNames.isEmpty() && mViewNames.get(0).equals(HISTORY_CLASS_NAME)) {
                mViewNames.clear();
            }
        }
    }

    /**
     * Showing the account or ShanYan page while ShanYan is on the stack replaces ShanYan with
     * className and drops everything above it: [ShanYan, Register] with Account gives [Account].
     */
    public void checkShanYanPage(String className) {
        if (className.equals(ACCOUNT_CLASS_NAME) || className.equals(SHAN_YAN_CLASS_NAME)) {
            if (mViewNames.contains(SHAN_YAN_CLASS_NAME)) {
                int index = mViewNames.indexOf(SHAN_YAN_CLASS_NAME);
                mViewNames.set(index, className);
                mViewNames.subList(index + 1, mViewNames.size()).clear();
            }
        }
    }

    /**
     * The two branches exclude each other through isShanYanOpen. With free login off, the phone
     * code page takes the account page's slot; with it on, ShanYan takes that slot. In both cases
     * the pages above the slot are dropped.
     */
    public void checkAccountPage(String className) {
        if (!isShanYanOpen() && className.equals(PHONE_CODE_CLASS_NAME)) {
            if (mViewNames.contains(ACCOUNT_CLASS_NAME)) {
                int index = mViewNames.indexOf(ACCOUNT_CLASS_NAME);
                mViewNames.set(index, className);
                mViewNames.subList(index + 1, mViewNames.size()).clear();
                return;
            }
        }

        if (isShanYanOpen() && className.equals(SHAN_YAN_CLASS_NAME)) {
            if (mViewNames.contains(ACCOUNT_CLASS_NAME)) {
                int index = mViewNames.indexOf(ACCOUNT_CLASS_NAME);
                mViewNames.set(index, className);
                mViewNames.subList(index + 1, mViewNames.size()).clear();
            }
        }
    }

    /**
     * The reverse of the first case in checkAccountPage: with free login off, the account page
     * takes the phone code page's slot. So those two pages share one stack position and swap in
     * place.
     */
    public void checkPhoneCodePage(String className) {
        if (!isShanYanOpen() && className.equals(ACCOUNT_CLASS_NAME)) {
            if (mViewNames.contains(PHONE_CODE_CLASS_NAME)) {
                int index = mViewNames.indexOf(PHONE_CODE_CLASS_NAME);
                mViewNames.set(index, className);
                mViewNames.subList(index + 1, mViewNames.size()).clear();
            }
        }
    }

    /**
     * Appends a new page to the top of the stack. SMS code and more login pages are never added,
     * so pressing back on them removes nothing and shows the current top again.
     */
    public void checkOthersPage(String className) {
        if (!mViewNames.contains(className) && !className.equals(SMS_CODE_CLASS_NAME) && !className.equals(MORE_LOGIN_CLASS_NAME)) {
            mViewNames.add(className);
        }
    }

    /**
     * Chooses the page offered beside history: ShanYan when free login is usable, then phone code
     * when SMS is preferred, otherwise account.
     */
    public String getHistoryOtherView() {
        if (isShanYanOpen()) {
            return SHAN_YAN_CLASS_NAME;
        } else if (isShowPhoneCodePage()) {
            return PHONE_CODE_CLASS_NAME;
        }
        return ACCOUNT_CLASS_NAME;
    }

    /**
     * Same order as getHistoryOtherView, except that a pending logout sends the user to the
     * history page first.
     */
    private String getLoginView() {
        if (isLogoutCall) {
            return HISTORY_CLASS_NAME;
        } else if (isShanYanOpen()) {
            return SHAN_YAN_CLASS_NAME;
        } else if (isShowPhoneCodePage()) {
            return PHONE_CODE_CLASS_NAME;
        }
        return ACCOUNT_CLASS_NAME;
    }


    /**
     * Login type 1 checks the AliYun config result and any other type checks the ShanYan result;
     * both also need the free-login switch.
     */
    public boolean isShanYanOpen() {
        if (OneClickLoginManager.getInstance().getLoginType() == 1) {
            return getLoginSwitchModel().isAliYunConfigSuccess() && getLoginSwitchModel().isFreeLoginOpen();
        }
        return getLoginSwitchModel().isShanYanConfigSuccess() && getLoginSwitchModel().isFreeLoginOpen();
    }

    /**
     * Any type without a case, including verify, falls back to the account page, as does a null or
     * empty type.
     */
    public String getViewClassName() {
        String viewClassName;
        if (TextUtils.isEmpty(mViewType)) {
            return ACCOUNT_CLASS_NAME;
        }
        switch (mViewType) {
            case VIEW_TYPE_REAL_NAME:
                viewClassName = REAL_NAME_CLASS_NAME;
                break;
            case VIEW_TYPE_BIND:
                viewClassName = BIND_PHONE_CLASS_NAME;
                break;
            case VIEW_TYPE_LOGIN:
                viewClassName = getLoginView();
                break;
            case VIEW_TYPE_PAY:
                viewClassName = PAY_CLASS_NAME;
                break;
            default:
                viewClassName = ACCOUNT_CLASS_NAME;
                break;
        }
        return viewClassName;
    }

    public boolean isFirstHistoryView() {
        return isFirstHistoryView;
    }

    public boolean isShanYanFirstPage() {
        if (mViewNames.isEmpty()) {
            return false;
        }
        return mViewNames.get(0).equals(SHAN_YAN_CLASS_NAME);
    }

    public void setFirstHistoryView(boolean firstHistoryView) {
        isFirstHistoryView = firstHistoryView;
    }

    /**
     * Equal sort values count as not after, so this returns false.
     */
    public boolean isSmsSortAfterAccountLogin() {
        return getLoginSwitchModel().getSmsLoginSort() > getLoginSwitchModel().getPwdLoginSort();
    }

    /**
     * Password only gives true; with both password and SMS open, the lower sort wins (pwd 0 and
     * sms 1 give true). Equal sorts make both this and isShowPhoneCodePage false.
     */
    public boolean showAccountPage() {
        if (getLoginSwitchModel() == null) {
            return false;
        }
        boolean pwdLoginOpen = getLoginSwitchModel().isPwdLoginOpen();
        boolean smsLoginOpen = getLoginSwitchModel().isSmsLoginOpen();

        if (pwdLoginOpen && !smsLoginOpen) {
            return true;
        } else if (pwdLoginOpen && smsLoginOpen) {
            return getLoginSwitchModel().getPwdLoginSort() < getLoginSwitchModel().getSmsLoginSort();
        }
        return false;
    }

    /**
     * Mirror of showAccountPage: SMS only gives true, and with both open SMS must have the
     * strictly lower sort.
     */
    public boolean isShowPhoneCodePage() {
        if (getLoginSwitchModel() == null) {
            return false;
        }
        boolean pwdLoginOpen = getLoginSwitchModel().isPwdLoginOpen();
        boolean smsLoginOpen = getLoginSwitchModel().isSmsLoginOpen();
        if (!pwdLoginOpen && smsLoginOpen) {
            return true;
        } else if (pwdLoginOpen && smsLoginOpen) {
            return getLoginSwitchModel().getPwdLoginSort() > getLoginSwitchModel().getSmsLoginSort();
        }
        return false;
    }

    /**
     * Parses the older config format. Here a login value of 0 means open, while realname is open
     * only at 1. A missing sms or pwd section closes that login type, a missing free section
     * leaves the free switch unchanged, and register is updated only when pwd is present. The
     * third-party lists are cleared first, so they stay empty if the parse yields no data.
     */
    public void parseLoginConfig(String config) {
        if (config == null)
            return;
        getThirdSortModel().clear();
        getThirdLoginSortMap().clear();
        SdkLoginConfigModel loginConfigModel = JSON.parseObject(config, SdkLoginConfigModel.class);
        if (loginConfigModel == null || loginConfigModel.data == null) {
            return;
        }
        if (loginConfigModel.data.free != null) {
            getLoginSwitchModel().setFreeLoginOpen(loginConfigModel.data.free.login == 0);
        }
        getLoginSwitchModel().setRealNameOpen(loginConfigModel.data.realname == 1);
        if (loginConfigModel.data.sms != null) {
            getLoginSwitchModel().setSmsLoginSort(loginConfigModel.data.sms.sort);
            getLoginSwitchModel().setSmsLoginOpen(loginConfigModel.data.sms.login == 0);
        } else {
            getLoginSwitchModel().setSmsLoginOpen(false);
        }
        if (loginConfigModel.data.pwd != null) {
            getLoginSwitchModel().setPwdLoginSort(loginConfigModel.data.pwd.sort);
            getLoginSwitchModel().setPwdLoginOpen(loginConfigModel.data.pwd.login == 0);
            getLoginSwitchModel().setRegisterOpen(loginConfigModel.data.pwd.reg == 0);
        } else {
            getLoginSwitchModel().setPwdLoginOpen(false);
        }
        settingThirdLoginConfig(loginConfigModel);
    }


    /**
     * getJSONArray throws JSONException when "login" or "register" is missing. A non-empty login
     * array is stored through SpUtils before "register" is read, so a missing "register" aborts
     * after that store but before any switch changes. Privacy is optional and parsed before the
     * login and register arrays.
     */
    public void parseLoginAndRegisterV2Config(JSONObject v2ConfigModel) throws JSONException {
        JSONArray loginArray = v2ConfigModel.getJSONArray("login");
        if (loginArray.length() > 0)
            SpUtils.setSpString(SdkManager.getInstance().getApplication(), "login_config_V2", v2ConfigModel.toString());
        JSONArray registerArray = v2ConfigModel.getJSONArray("register");
        if (v2ConfigModel.has("privacy"))
            parsePrivacyAgreement(v2ConfigModel.getJSONArray("privacy"));
        parseLoginV2Config(loginArray);
        parseRegisterV2Config(registerArray);
    }

    /**
     * An entry's position in the array is its sort value. Example [103, 102, 313]: pwd sort 0, sms
     * sort 1, map {2:"313"}, Wechat switch on, pwd and SMS open, free login closed;
     * showAccountPage then returns true. An empty array returns at once and leaves every switch as
     * it was.
     */
    private void parseLoginV2Config(JSONArray loginArray) throws JSONException {
        if (loginArray.length() == 0)
            return;
        getThirdSortModel().clear();
        getThirdLoginSortMap().clear();
        boolean isPwdOpen = false;
        boolean isSmsOpen = false;
        boolean isFreeLoginOpen = false;
        for (int i = 0; i < loginArray.length(); i++) {
            int typeNum = loginArray.getInt(i);
            if (String.valueOf(typeNum).equals("101")) {
                isFreeLoginOpen = true;
            }
            if (String.valueOf(typeNum).equals("102")) {
                getLoginSwitchModel().setSmsLoginSort(i);
                isSmsOpen = true;
            }
            if (String.valueOf(typeNum).equals("103")) {
                getLoginSwitchModel().setPwdLoginSort(i);
                isPwdOpen = true;
            }
            if (String.valueOf(typeNum).equals("313")) {
                getThirdLoginSortMap().put(i, String.valueOf(typeNum));
                // The Wechat and QQ switches are only ever turned on here, so a true value from an
                // earlier parse stays true.
                getLoginSwitchModel().setWechatLoginOpen(true);
            }
            if (String.valueOf(typeNum).equals("312")) {
                getThirdLoginSortMap().put(i, String.valueOf(typeNum));
                getLoginSwitchModel().setQQLoginOpen(true);
            }
            // A type number is also matched against every SDK third-party model's company id, and
            // a match marks that model open. One number can hit both a fixed case and a model, and
            // each writes the same map entry.
            for (ThirdModel thirdModel : SdkManager.getInstance().getLoginThirdModels()) {
                if (String.valueOf(typeNum).equals(thirdModel.getCompanyId())) {
                    getThirdLoginSortMap().put(i, String.valueOf(typeNum));
                    thirdModel.setOpen(true);
                }
            }
        }
        getLoginSwitchModel().setPwdLoginOpen(isPwdOpen);
        getLoginSwitchModel().setSmsLoginOpen(isSmsOpen);
        getLoginSwitchModel().setFreeLoginOpen(isFreeLoginOpen);
        sortThirdModel();
    }

    /**
     * Register is open only if 103 appears in a non-empty array; an empty array leaves the
     * previous value.
     */
    private void parseRegisterV2Config(JSONArray registerArray) throws JSONException {
        if (registerArray.length() == 0)
            return;
        boolean isRegisterOpen = false;
        for (int i = 0; i < registerArray.length(); i++) {
            int typeNum = registerArray.getInt(i);
            if (String.valueOf(typeNum).equals("103")) {
                isRegisterOpen = true;
            }
        }
        getLoginSwitchModel().setRegisterOpen(isRegisterOpen);
    }

    /**
     * Tracks the activity that resumed last. On destroy the reference is cleared only when it
     * still points to that same activity, so a background activity being destroyed does not drop
     * the current one.
     */
    public void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }


            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                ViewManager.getInstance().setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (ViewManager.getInstance().getActivity() == activity) {
                    ViewManager.getInstance().setActivity(null);
                }
            }

        });
    }

    /**
     * Each label is wrapped in 《》 to form its key. A repeated label keeps the last url. A missing
     * label or url reads as an empty string through optString.
     */
    private void parsePrivacyAgreement(JSONArray privacyArray) throws JSONException {
        getAgreementMap().clear();
        for (int i = 0; i < privacyArray.length(); i++) {
            JSONObject object = privacyArray.getJSONObject(i);
            String label = object.optString("label");
            String url = object.optString("url");
            getAgreementMap().put("《" + label + "》", url);
        }
    }

    /**
     * Older-format counterpart of parseLoginV2Config: each entry's own sort value is its map key
     * and a login value of 0 opens it. Unlike the V2 parser, this one can also turn the QQ, Wechat
     * and model switches off.
     */
    private void settingThirdLoginConfig(SdkLoginConfigModel loginConfigModel) {
        if (loginConfigModel.data == null || loginConfigModel.data.loginconfig == null) {
            return;
        }
        for (int i = 0; i < loginConfigModel.data.loginconfig.size(); i++) {
            SdkLoginConfigModel.DataDTO.LoginconfigDTO loginConfigData = loginConfigModel.data.loginconfig.get(i);
            if (String.valueOf(loginConfigData.id).equals("312")) {
                getThirdLoginSortMap().put(loginConfigData.sort, String.valueOf(loginConfigData.id));
                getLoginSwitchModel().setQQLoginOpen(loginConfigData.login == 0);
            } else if (String.valueOf(loginConfigData.id).equals("313")) {
                getThirdLoginSortMap().put(loginConfigData.sort, String.valueOf(loginConfigData.id));
                getLoginSwitchModel().setWechatLoginOpen(loginConfigData.login == 0);
            }
            for (ThirdModel thirdModel : SdkManager.getInstance().getLoginThirdModels()) {
                if (String.valueOf(loginConfigData.id).equals(thirdModel.getCompanyId())) {
                    getThirdLoginSortMap().put(loginConfigData.sort, String.valueOf(loginConfigData.id));
                    thirdModel.setOpen(loginConfigData.login == 0);
                }
            }
        }
        sortThirdModel();
    }

    /**
     * Needs both a configured QQ app id and the QQ switch from the login config.
     */
    public boolean hasQQLogin() {
        boolean isEmpty = TextUtils.isEmpty(SdkManager.getInstance().getConfig().getQqAppId());
        boolean show = getLoginSwitchModel().isQQLoginOpen();
        return !isEmpty && show;
    }

    protected boolean hasWechatLogin() {
        boolean isEmpty = TextUtils.isEmpty(SdkManager.getInstance().getConfig().getWechatAppId());
        boolean show = getLoginSwitchModel().isWechatLoginOpen();
        return !isEmpty && show;
    }

    /**
     * Walks the sort map in ascending key order and appends entries to mThirdSortModel without
     * clearing it, so callers clear it first as both parsers do. For each key it adds a new Wechat
     * (type 4) or QQ (type 3) entry when that login is available, plus every SDK model that is
     * open, config-set and matches the key's id. Example: {0:"313", 1:"312"} with both available
     * gives [wechat, qq].
     */
    public void sortThirdModel() {
        TreeMap<Integer, String> map = getThirdLoginSortMap();
        Context context = SdkManager.getInstance().getApplication();
        for (Integer number : map.keySet()) {
            if (hasWechatLogin() && map.get(number).equals("313")) {
                ThirdModel thirdModel = new ThirdModel();
                thirdModel.setLoginTypeInt(4);
                // The icon is looked up by its resource name string through ResourceUtils, not by
                // a generated R field.
                thirdModel.setThirdViewResId(ResourceUtils.getResourceID(context, "R.drawable.supreme_skin_ic_login_wechat_img"));
                thirdModel.setThirdViewName("wechat");
                thirdModel.setLoginType("wechat");
                getThirdSortModel().add(thirdModel);
            }
            if (hasQQLogin() && map.get(number).equals("312")) {
                ThirdModel thirdModel = new ThirdModel();
                thirdModel.setLoginTypeInt(3);
                thirdModel.setThirdViewResId(ResourceUtils.getResourceID(context, "R.drawable.supreme_skin_ic_login_qq_img"));
                thirdModel.setThirdViewName("qq");
                thirdModel.setLoginType("qq");
                getThirdSortModel().add(thirdModel);
            }
            if (!SdkManager.getInstance().getLoginThirdModels().isEmpty()) {
                for (ThirdModel thirdModel : SdkManager.getInstance().getLoginThirdModels()) {
                    if (thirdModel.isOpen() && thirdModel.isConfigSetting()) {
                        if (map.get(number).equals(thirdModel.getCompanyId())) {
                            getThirdSortModel().add(thirdModel);
                        }
                    }
                }
            }
        }
    }

    public boolean isLogoutCall() {
        return isLogoutCall;
    }

    public void setLogoutCall(boolean logoutCall) {
        isLogoutCall = logoutCall;
    }

    /**
     * Created lazily, so callers never get null, even after setLoginSwitchModel(null).
     */
    public LoginSwitchModel getLoginSwitchModel() {
        if (mLoginSwitchModel == null) {
            mLoginSwitchModel = new LoginSwitchModel();
        }
        return mLoginSwitchModel;
    }

    public void setLoginSwitchModel(LoginSwitchModel loginSwitchModel) {
        mLoginSwitchModel = loginSwitchModel;
    }

    public String getViewType() {
        return mViewType;
    }

    public void setViewType(String viewType) {
        mViewType = viewType;
    }

    public TreeMap<Integer, String> getThirdLoginSortMap() {
        if (mThirdLoginSortMap == null) {
            mThirdLoginSortMap = new TreeMap<>();
        }
        return mThirdLoginSortMap;
    }

    public void setThirdLoginSortMap(TreeMap<Integer, String> thirdLoginSortMap) {
        mThirdLoginSortMap = thirdLoginSortMap;
    }

    public List<ThirdModel> getThirdSortModel() {
        if (mThirdSortModel == null) {
            mThirdSortModel = new ArrayList<>();
        }
        return mThirdSortModel;
    }

    public void setThirdSortModel(List<ThirdModel> thirdSortModel) {
        mThirdSortModel = thirdSortModel;
    }

    public String getV2LoginConfig() {
        return mV2LoginConfig;
    }

    public void setV2LoginConfig(String v2LoginConfig) {
        mV2LoginConfig = v2LoginConfig;
    }

    /**
     * Returns the live back stack rather than a copy, so callers' changes affect navigation
     * directly.
     */
    public List<String> getViewNames() {
        return mViewNames;
    }

    public Map<String, BaseDialogView> getViewMap() {
        return mViewMap;
    }

    public Map<String, String> getAgreementMap() {
        return mAgreementMap;
    }

    public void setAgreementMap(Map<String, String> agreementMap) {
        mAgreementMap = agreementMap;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
}
