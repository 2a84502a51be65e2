package com.fenletix.supremesdk.presenter;

import com.fenletix.supremesdk.listener.BaseLoginView;
import com.fenletix.supremesdk.model.HistoryAccountModel;
import com.fenletix.supremesdk.plugin.AutoLoginPlugin;
import com.fenletix.supremesdk.plugin.LoginCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presenter of the history page: logs a saved account in again with its auto-login session key
 * through AutoLoginPlugin.
 */
public class HistoryPresenter extends BaseLoginPresenter<BaseLoginView> {

    public HistoryPresenter(BaseLoginView view) {
        super(view);
    }

    /**
     * 历史账号自动登录
     *
     * @param model 选中的历史账号
     */
    public void autoLoginV2(final HistoryAccountModel model) {
        if (isLogging) {
            showFastClick();
            return;
        }
        isLogging = true;
        mView.startLoadingWitchContent("账号登录中...", 1);
        AutoLoginPlugin.getInstance().loginByToken(model.getAutoLoginSessionKey(), true, new LoginCallBack() {
            @Override
            public void onResult(int code, String message, String content) {
                isLogging = false;
                if (code == 0) {
                    try {
                        // The saved login type is kept for the new session.
                        refreshCacheUserModelAndIsGoToRealNamePageV2(new JSONObject(content), model.getType());
                    } catch (JSONException e) {
                        loginCallBack(1001, "数据解析失败");
                    }
                } else {
                    loginCallBack(1001, message);
                }
            }
        });
    }
}
