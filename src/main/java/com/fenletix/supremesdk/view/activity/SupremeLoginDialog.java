/*
 * Hosts the SDK's login pages inside one dialog and swaps each page's root view into mViewRoot
 * instead of opening new windows. Pages call back through a ViewChangeListener. goToNextPageParse
 * and backPressPageParse edit mViewList, a stack of page class names whose first entry is the root
 * of the flow. refreshCurrentView then takes the page from mViewMap or creates it, and replaceView
 * destroys the outgoing page and opens the new one. Activity lifecycle callbacks and dismiss send
 * a close event to LoginDiagnosticsManager when the host goes to the background, or the dialog
 * closes, while a show is recorded. dismiss also clears this dialog's caches and the shared
 * DialogManager and ViewManager state.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.LoginDiagnosticsManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 使用这一个dialog进行view动态加载。
 */
public class SupremeLoginDialog extends BaseSupremeDialog {

    /**
     * Passed to every page created in refreshCurrentView, so pages trigger navigation by calling
     * back into this dialog. initPageChangeListener sets it, and it must be set before the first
     * page is created.
     */
    private ViewChangeListener mListener;

    /**
     * 存放的数据格式都是类的全名，如 com.fenletix.supremesdk.view.activity.AccountDialogView
     * 串起整个流程，进行点击事件的跳转规则
     */
    private List<String> mViewList = new ArrayList<>();
    /**
     * The page on screen. Every navigation path reassigns it in refreshCurrentView before
     * replaceView shows it.
     */
    private BaseDialogView mCurrentView;
    /**
     * Created pages keyed by canonical class name, so returning to a page reuses its instance.
     * replaceView fills it and dismiss clears it.
     */
    private Map<String, BaseDialogView> mViewMap = new LinkedHashMap<String, BaseDialogView>();
    /**
     * 监听宿主 Activity 进入前台/后台。
     * 前台（onActivityStarted）→ Dialog 显示中且尚未记录显示 → 记录显示；
     * 后台（onActivityStopped）→ 处于显示记录期间 → 上报关闭事件（关闭原因为 home 键）。
     */
    private Application.ActivityLifecycleCallbacks mLifecycleCallbacks;

    public SupremeLoginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SupremeLoginDialog(Context context) {
        // Uses the sdk_dialog_activity style, looked up by name.
        this(context, ResUtils.getStyleId(context, "sdk_dialog_activity"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registered here and removed in dismiss.
        registerLifecycleCallbacks();
    }
    /**
     * Registration is skipped when there is no owner activity or application. mLifecycleCallbacks
     * then stays null, which unregisterLifecycleCallbacks treats as nothing to remove.
     */
    private void registerLifecycleCallbacks() {
        Activity ownerActivity = mActivity;
        if (ownerActivity == null || ownerActivity.getApplication() == null) {
            return;
        }
        mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState){}

            @Override
            public void onActivityStarted(Activity activity) {
                // Callbacks arrive for every activity of the application, so events from other
                // activities are ignored.
                if (activity != mActivity) {
                    return;
                }
                if (!isShowing()) {
                    return;
                }
                LoginDiagnosticsManager manager = LoginDiagnosticsManager.getInstance();
                if (!manager.isEnabled()) {
                    return;
                }
                // A non-zero timestamp means a show is already recorded, so a return to the
                // foreground does not record it twice.
                if (manager.getDialogShowTimestamp() != 0L) {
                    return;
                }
                // Nothing is recorded when the capture root is null.
                View decor = getCaptureRoot();
                if (decor != null) {
                    manager.onDialogShow(decor);
                }
            }

            @Override
            public void onActivityResumed(Activity activity){
            }
            @Override
            public void onActivityPaused(Activity activity){
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity != mActivity) {
                    return;
                }
                if (!isShowing()) {
                    return;
                }
                LoginDiagnosticsManager manager = LoginDiagnosticsManager.getInstance();
                if (!manager.isEnabled()) {
                    return;
                }
                // Reports a close only while a show is recorded, and tags the close as caused by
                // the home button before the event data is built.
                if (manager.getDialogShowTimestamp() <= 0) {
                    return;
                }
                manager.setCloseType("event_home_button");
                String closeEventName = "event_login_dialog_close";
                ActionEventManager.sendAccountEvent(
                        closeEventName,
                        "0",
                        ActionEventManager.getEventRespData(0, "", manager.buildCloseEventData())
                );
                // Runs after the close data has been built from the manager.
                manager.onDialogDismiss();
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState){}
            @Override public void onActivityDestroyed(Activity activity){}
        };
        ownerActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
    }
    /**
     * Clears the field after removal, so a second dismiss does not try to unregister again.
     */
    private void unregisterLifecycleCallbacks() {
        if (mLifecycleCallbacks != null && mActivity != null && mActivity.getApplication() != null) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
            mLifecycleCallbacks = null;
        }
    }
    private void initPageChangeListener() {
        // Routes page requests to the two parse methods below.
        mListener = new ViewChangeListener() {
            @Override
            public void goToNextPage(String name, boolean isRefresh, Map<String, String> datas) {
                goToNextPageParse(name, isRefresh, datas);
            }

            @Override
            public void backPressPage(String name) {
                backPressPageParse(name);
            }
        };
    }

    @Override
    protected boolean isOpenHardware() {
        // Returns true when the host activity's window lacks the hardware-acceleration flag.
        Window mWindow = mActivity.getWindow();
        WindowManager.LayoutParams attributes = mWindow.getAttributes();
        boolean isHardwareAccelerated = (attributes.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0;
        return !isHardwareAccelerated;
    }

    /**
     * mFirstView keeps the outgoing page so that replaceView can destroy it after mCurrentView
     * changes. With isRefresh, the target replaces the root entry of mViewList, loses its back
     * button and leaves later entries in place. Otherwise jumpToSpecialPage decides how the stack
     * changes.
     */
    private void goToNextPageParse(String name, boolean isRefresh, Map<String, String> datas) {
        BaseDialogView mFirstView = mCurrentView;
        if (isRefresh) {
            refreshCurrentView(name, datas);
            mCurrentView.setShowBackImage(false);
            mViewList.set(0, name);
            replaceView(mCurrentView, mFirstView);
        } else {
            jumpToSpecialPage(name, datas);
            replaceView(mCurrentView, mFirstView);
        }
    }

    /**
     * name must be in mViewList, because the previous entry is found by its index. Back from the
     * root entry goes through isBackToSpecialPage; from any other entry the previous one becomes
     * current.
     */
    private void backPressPageParse(String name) {
        BaseDialogView mFirstView = mCurrentView;
        //如果是首个页面，按特殊规则返回
        if (mViewList.get(0).equals(name)) {
            isBackToSpecialPage(name);
            return;
        }
        //其他页面按照正常规则
        int i = mViewList.indexOf(name);
        refreshCurrentView(mViewList.get(i - 1), new HashMap<>());
        String mTag = mCurrentView.getClass().getCanonicalName();
        //如果回退到首个页面，判断首个页面是否为历史账号或其他页面；如果为历史账号，直接走历史流程
        if (mTag.equals(mViewList.get(0))) {
            // When the previous page is the root and a history account exists, history becomes the
            // root and the previous page overwrites the page being left at index 1. So [ACCOUNT,
            // SMS_CODE] becomes [HISTORY, ACCOUNT], and the back button stays shown.
            if (isHaveHistory() && !mTag.equals(ViewManager.HISTORY_CLASS_NAME)) {
                mViewList.set(0, ViewManager.HISTORY_CLASS_NAME);
                mViewList.set(1, mCurrentView.getClass().getCanonicalName());
                replaceView(mCurrentView, mFirstView);
                return;
            } else {
                this.mCurrentView.setShowBackImage(false);
            }
        }
        // Pops the page being left. A root that is shown again has already had its back button
        // hidden above.
        mViewList.remove(i);
        replaceView(mCurrentView, mFirstView);
    }

    private boolean isHaveHistory() {
        // True when an auto history account model exists for the host activity.
        return SdkActionDelegate.getAutoHistoryModel(mActivity) != null;
    }

    /**
     * 首个页面返回：绑定手机号关闭弹窗，实名认证回到账号历史页面
     */
    private void isBackToSpecialPage(String name) {
        // Any other root page ignores back here, so the dialog stays as it is.
        if (name.equals(ViewManager.BIND_PHONE_CLASS_NAME)) {
            dismiss();
        } else if (name.equals(ViewManager.REAL_NAME_CLASS_NAME)) {
            BaseDialogView mFirstView = mCurrentView;
            refreshCurrentView(ViewManager.HISTORY_CLASS_NAME, new HashMap<>());
            mCurrentView.setShowBackImage(false);
            mViewList.set(0, ViewManager.HISTORY_CLASS_NAME);
            replaceView(mCurrentView, mFirstView);
        }
    }

    /**
     * 按当前页面和目标页面的组合跳转指定页面
     */
    private void jumpToSpecialPage(String name, Map<String, String> datas) {
        // The branches that replace an entry use indexOf(mTag), so the current page must be in
        // mViewList. A replaced entry at index 0 loses its back button.
        String mTag = mCurrentView.getClass().getCanonicalName();
        //账号切换手机号登录页面
        if (Objects.equals(mTag, ViewManager.ACCOUNT_CLASS_NAME) && Objects.equals(name, ViewManager.SHAN_YAN_CLASS_NAME)
                || Objects.equals(mTag, ViewManager.SHAN_YAN_CLASS_NAME) && Objects.equals(name, ViewManager.ACCOUNT_CLASS_NAME)
                || Objects.equals(mTag, ViewManager.ACCOUNT_CLASS_NAME) && Objects.equals(name, ViewManager.PHONE_CODE_CLASS_NAME)) {
            // Swaps the current entry for the target and drops every later entry, e.g. [HISTORY,
            // ACCOUNT] switching to SHAN_YAN gives [HISTORY, SHAN_YAN].
            int i = mViewList.indexOf(mTag);

            mViewList.set(i, name);
            if (i + 1 < mViewList.size()) {
                mViewList.subList(i + 1, mViewList.size()).clear();
            }
            refreshCurrentView(name, datas);
            if (i == 0) {
                mCurrentView.setShowBackImage(false);
            }
            //短信登录页面切换到账号密码登录
        } else if (Objects.equals(mTag, ViewManager.PHONE_CODE_CLASS_NAME) && Objects.equals(name, ViewManager.ACCOUNT_CLASS_NAME)) {
            int i = mViewList.indexOf(mTag);
            // Prefers the slot of a SHAN_YAN entry when one is on the stack: [HISTORY, SHAN_YAN,
            // PHONE_CODE] switching to ACCOUNT becomes [HISTORY, ACCOUNT].
            int j = checkPageInList(ViewManager.SHAN_YAN_CLASS_NAME, mViewList);
            if (j != -1) {
                mViewList.set(j, name);
                if (j + 1 < mViewList.size()) {
                    mViewList.subList(j + 1, mViewList.size()).clear();
                }
                refreshCurrentView(name, datas);
                if (j == 0) {
                    mCurrentView.setShowBackImage(false);
                }
                return;
            }
            mViewList.set(i, name);
            if (i + 1 < mViewList.size()) {
                mViewList.subList(i + 1, mViewList.size()).clear();
            }
            refreshCurrentView(name, datas);
            if (i == 0) {
                mCurrentView.setShowBackImage(false);
            }
            //短信验证码页面跳转实名页面，替换当前页面
        } else if (Objects.equals(mTag, ViewManager.SMS_CODE_CLASS_NAME) && Objects.equals(name, ViewManager.REAL_NAME_CLASS_NAME)) {
            // The target takes over the current slot without truncation, so back from it returns
            // to the entry below.
            int i = mViewList.indexOf(mTag);
            mViewList.set(i, name);
            refreshCurrentView(name, datas);
        } else if (Objects.equals(mTag, ViewManager.REGISTER_CLASS_NAME) && Objects.equals(name, ViewManager.REAL_NAME_CLASS_NAME)) {
            int i = mViewList.indexOf(mTag);
            mViewList.set(i, name);
            refreshCurrentView(name, datas);
            //更多登录方式页面：替换为一键登录、账号登录或手机验证码登录所在的位置
        } else if (Objects.equals(mTag, ViewManager.MORE_LOGIN_CLASS_NAME)) {
            // A real-name target replaces the more-login entry in place. Any other target takes
            // the slot of the first SHAN_YAN, ACCOUNT or PHONE_CODE entry found and drops later
            // entries. When none of them is present, mViewList and mCurrentView stay unchanged.
            int i = mViewList.indexOf(mTag);
            if (Objects.equals(name, ViewManager.REAL_NAME_CLASS_NAME)) {
                mViewList.set(i, name);
                refreshCurrentView(name, datas);
                return;
            }
            int j = checkPageInList(ViewManager.SHAN_YAN_CLASS_NAME, mViewList);
            if (j != -1) {
                mViewList.set(j, name);
                if (j + 1 < mViewList.size()) {
                    mViewList.subList(j + 1, mViewList.size()).clear();
                }
                refreshCurrentView(name, datas);
                return;
            }
            j = checkPageInList(ViewManager.ACCOUNT_CLASS_NAME, mViewList);
            if (j != -1) {
                mViewList.set(j, name);
                if (j + 1 < mViewList.size()) {
                    mViewList.subList(j + 1, mViewList.size()).clear();
                }
                refreshCurrentView(name, datas);
                return;
            }
            j = checkPageInList(ViewManager.PHONE_CODE_CLASS_NAME, mViewList);
            if (j != -1) {
                mViewList.set(j, name);
                if (j + 1 < mViewList.size()) {
                    mViewList.subList(j + 1, mViewList.size()).clear();
                }
                refreshCurrentView(name, datas);
                return;
            }
        } else {
            // Every other pair pushes the target on top, e.g. [ACCOUNT] moving to SMS_CODE gives
            // [ACCOUNT, SMS_CODE].
            mViewList.add(mViewList.size(), name);
            refreshCurrentView(name, datas);
        }
    }

    /**
     * 返回页面在列表中的位置，不存在时返回 -1
     */
    private int checkPageInList(String pageName, List<String> strings) {
        // Gives the same result as indexOf: the first position, or -1 when absent.
        int index = -1;
        boolean flag = strings.contains(pageName);
        if (flag) {
            index = strings.indexOf(pageName);
        }
        return index;
    }


    private void refreshCurrentView(String name, Map<String, String> datas) {
        // A cached page is reused and only receives the new data. A new page is created with
        // mListener, its layout is inflated without a parent, and its data is delivered before
        // init runs on that layout.
        if (mViewMap.get(name) != null) {
            mCurrentView = mViewMap.get(name);
            mCurrentView.sendData(datas);
        } else {
            // 刷新resID。
            ResUtils.invokeResource(mActivity);
            mCurrentView = DialogManager.getInstance().createView(name, mListener);
            View mFirstChild = getLayoutInflater().inflate(mCurrentView.getLayoutId(), null);
            mCurrentView.sendData(datas);
            mCurrentView.init(mFirstChild);
        }
    }

    /**
     * 根据不同view的状态选择不同的加载流程
     */
    public void replaceView(BaseDialogView currentView, BaseDialogView lastView) {
        // Caches the page under its canonical class name the first time it is shown.
        if (mViewMap.get(currentView.getClass().getCanonicalName()) == null) {
            mViewMap.put(currentView.getClass().getCanonicalName(), currentView);
        }
        mViewRoot.removeAllViews();
        if (lastView != null) {
            // The outgoing page is destroyed before the new one opens; for the SMS page this stops
            // its countdown.
            lastView.onDestroy();
        }
        if (mViewRoot != null) {
            // Returning from SMS_CODE to PHONE_CODE, or leaving the real-name page, reopens the
            // target without clearing its data. Every other switch uses openView.
            if (currentView instanceof PhoneCodeDialogView && lastView instanceof SmsCodeDialogView) {
                currentView.openViewNoClearData();
            } else if (lastView instanceof RealNameDialogView) {
                currentView.openViewNoClearData();
            } else {
                currentView.openView();
            }
            mViewRoot.addView(currentView.getRootView());
        }
    }

    private void init() {
        // Starts from the page class named by ViewManager. If history is marked as first, the
        // stack becomes [HISTORY, viewName] while viewName is shown, so back leads to history.
        // Otherwise viewName is the root, and an account, phone-code or SHAN_YAN root hides its
        // back button.
        String viewName = SdkManager.getInstance().getViewManager().getViewClassName();
        refreshCurrentView(viewName, new HashMap<>());
        if (SdkManager.getInstance().getViewManager().isFirstHistoryView()) {
            mViewList.add(0, ViewManager.HISTORY_CLASS_NAME);
            mViewList.add(1, viewName);
        } else {
            mViewList.add(0, viewName);
            if (mCurrentView instanceof AccountDialogView ||
                    mCurrentView instanceof PhoneCodeDialogView ||
                    mCurrentView instanceof ShanYanDialogView) {
                mCurrentView.setShowBackImage(false);
            }
        }
        // There is no previous page yet, so nothing is destroyed.
        replaceView(mCurrentView, null);
    }

    @Override
    public void dismiss() {
        // 显示期间被 dismiss 时补发关闭事件
        LoginDiagnosticsManager manager = LoginDiagnosticsManager.getInstance();
        // A close event is sent only when diagnostics are on and a show is recorded, but
        // onDialogDismiss runs in either case.
        if (manager.isEnabled() && manager.getDialogShowTimestamp() > 0L) {
            String closeEventName = "event_login_dialog_close";
            ActionEventManager.sendAccountEvent(
                    closeEventName,
                    "0",
                    ActionEventManager.getEventRespData(0, "", manager.buildCloseEventData())
            );
        }
        manager.onDialogDismiss();
        // 与 onCreate 对称：解注册生命周期监听
        unregisterLifecycleCallbacks();
        super.dismiss();
        if (mCurrentView != null) {
            mCurrentView.onDestroy();
        }
        // Clears the local caches and the shared DialogManager and ViewManager state, so a later
        // dialog starts with no cached pages.
        mViewMap.clear();
        mViewList.clear();
        DialogManager.getInstance().setSupremeLoginDialog(null);
        DialogManager.getInstance().setLayoutInflater(null);
        ViewManager.getInstance().getViewMap().clear();
        ViewManager.getInstance().getViewNames().clear();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCurrentView != null) {
            mCurrentView.onActivityResult(requestCode, resultCode, data); //将事件传递下去给看到的界面
        }
        // Also forwards the result to mBaseCurrentView from the base dialog.
        if (mBaseCurrentView != null) {
            mBaseCurrentView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // The visible page decides what back does. The dialog's own back handling is never called,
        // so back does not close the dialog directly.
        if (this.mCurrentView != null) {
            this.mCurrentView.backPress();
        }
    }
}
