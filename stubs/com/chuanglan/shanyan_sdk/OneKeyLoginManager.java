// Stand-in for com.chuanglan.shanyan_sdk.OneKeyLoginManager of the ShanYan one-click login SDK (an
// aar from Chuanglan, not on Maven Central). The operators' number gateway can't be reached here:
// init answers failure code 1023 (never the success code 1022), and as init never succeeds the
// phone-number and token requests answer 1023 too. Answers come on the main thread. The callers
// then keep one-click login off and use the SMS and password pages.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

public class OneKeyLoginManager {

    /** The SDK's general failure code. */
    private static final int CODE_FAILED = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(CODE_FAILED, "一键登录服务不可用");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(CODE_FAILED, "一键登录未初始化");
            }
        });
    }

    public void loginAuth(final LoginAuthListener listener) {
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getLoginTokenStatus(CODE_FAILED, "一键登录未初始化");
            }
        });
    }

    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
