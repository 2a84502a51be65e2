package com.fenletix.supremesdk.presenter;

import android.text.TextUtils;

import com.fenletix.supremesdk.listener.RealNameView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.plugin.LoginCallBack;
import com.fenletix.supremesdk.plugin.RealNamePlugin;

import java.util.List;

/**
 * Presenter of the real-name page: submits name and ID number for the account that has just
 * logged in, and finishes that login once the server accepts them.
 */
public class RealNamePresenter extends BasePresenter<RealNameView> {

    public RealNamePresenter(RealNameView view) {
        super(view);
    }

    /**
     * 实名认证
     *
     * @param name 真实姓名
     * @param idNo 身份证号
     */
    public void realNameLoginV2(String name, String idNo) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("实名认证中...", 1);
        RealNamePlugin.getInstance().realName(name, idNo, getCurrentAccount(), true, new LoginCallBack() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                mView.endLoading();
                // Code 0 carries the refreshed login data, which completes the login.
                if (code == 0) {
                    loginCallBack(1000, content);
                } else {
                    loginCallBack(1001, message);
                }
            }
        });
    }

    /**
     * The page opens only after the login data was saved locally, so the newest history entry
     * (the last one) is the account being verified: its user id, else its name; empty when there
     * is no history.
     */
    private String getCurrentAccount() {
        List<HistoryAccountModel> history = SdkActionDelegate.getNewVersionHistory(getActivity());
        if (history == null || history.isEmpty() || history.get(history.size() - 1) == null) {
            return "";
        }
        HistoryAccountModel current = history.get(history.size() - 1);
        // The user id names the account on the server; the shown name stands in when it is absent.
        String account = TextUtils.isEmpty(current.getUserId()) ? current.mAccountName : current.getUserId();
        return account == null ? "" : account;
    }
}
