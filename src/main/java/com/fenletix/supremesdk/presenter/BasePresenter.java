package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every page presenter: the page it drives, the activity, the base request fields, the
 * "request running" flag, and the end of a login flow (loginCallBack).
 */
public class BasePresenter<V> {

    protected V mView;
    protected Activity mActivity;
    protected Map<String, String> mBaseMap;
    /**
     * Set while a request of this page runs, so a second tap only shows the fast-click notice.
     */
    public boolean isLogging = false;

    public BasePresenter(V view) {
        mView = view;
    }

    /**
     * May run again each time the page opens; the base fields are kept.
     */
    public void init(Activity activity) {
        mActivity = activity;
        if (mBaseMap == null) {
            mBaseMap = new HashMap<>();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public Activity getActivity() {
        return mActivity != null ? mActivity : SdkManager.getInstance().getActivity();
    }

    public void showFastClick() {
        SdkManager.getInstance().showToast(getActivity(), "操作过于频繁，请稍后再试");
    }

    /**
     * Ends a login flow. 1000 (msg = the login data JSON) stores the account in the local history,
     * closes the SDK dialogs and reports 1000. Any other code ends the loading; while an SDK dialog
     * is still open the message is shown there so the user can try again, otherwise the failure is
     * reported (1002 as cancel, anything else as 1001).
     */
    public void loginCallBack(final int code, final String msg) {
        isLogging = false;
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager dialogManager = DialogManager.getInstance();
                if (code == 1000) {
                    SdkActionDelegate.saveLoginDataToLocal();
                    dialogManager.dismissSupremeDialog();
                    dialogManager.disMissSupremeVerifyDialog();
                    dialogManager.disMissSupremeLoginDialog();
                    SdkManager.getInstance().callBackRunOnUiThread(1000, msg);
                    return;
                }
                if (mView instanceof BaseLoginView) {
                    ((BaseLoginView) mView).endLoading();
                } else {
                    dialogManager.dismissSupremeDialog();
                }
                String message = TextUtils.isEmpty(msg) ? "登录失败" : msg;
                if (dialogManager.isSupremeDialogShowing()) {
                    SdkManager.getInstance().showToast(getActivity(), message);
                } else {
                    SdkManager.getInstance().callBackRunOnUiThread(code == 1002 ? 1002 : 1001, message);
                }
            }
        });
    }
}
