// Stand-in for com.chuanglan.shanyan_sdk.OneKeyLoginManager of the ShanYan one-click login SDK (an
// aar from Chuanglan, not on Maven Central). The operator's number gateway is this device's SIM:
// one-click login is available when the TelephonyManager gives a line-1 number (and the app may
// read it). Then init and getPhoneInfo answer the success code 1022 (the masked number and the
// operator's agreement), and loginAuth answers 1000 with a one-click token for that number, as the
// gateway would once the player agrees; the token is the number in Base64, a dot and a random
// part, which the game's server stand-in reads back. Without a number every request answers 1023.
// Answers come on the main thread.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OneKeyLoginManager {

    /** The SDK's general failure code. */
    private static final int CODE_FAILED = 1023;
    private static final int CODE_PREPARE_SUCCESS = 1022;
    private static final int CODE_TOKEN_SUCCESS = 1000;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        this.context = context.getApplicationContext();
        final boolean available = !TextUtils.isEmpty(number());
        answer(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(available ? CODE_PREPARE_SUCCESS : CODE_FAILED,
                        available ? "初始化成功" : "一键登录服务不可用");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        final String number = number();
        answer(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(number)) {
                    listener.getPhoneInfoStatus(CODE_FAILED, "一键登录不可用");
                    return;
                }
                listener.getPhoneInfoStatus(CODE_PREPARE_SUCCESS, json("number",
                        number.substring(0, 3) + "****" + number.substring(number.length() - 4),
                        "protocolName", "中国移动认证服务条款", "protocolUrl", "http://127.0.0.1:17480/agreement/operator"));
            }
        });
    }

    public void loginAuth(final LoginAuthListener listener) {
        final String number = number();
        answer(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(number)) {
                    listener.getLoginTokenStatus(CODE_FAILED, "一键登录不可用");
                    return;
                }
                listener.getLoginTokenStatus(CODE_TOKEN_SUCCESS, json("token",
                        Base64.encodeToString(number.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
                                + "." + UUID.randomUUID().toString().replace("-", "").substring(0, 12)));
            }
        });
    }

    /** The SIM's own number (11 digits, no country code), or null when there is none to read. */
    private String number() {
        if (context == null) {
            return null;
        }
        try {
            String line = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if (line == null) {
                return null;
            }
            line = line.replaceAll("[^0-9]", "");
            return line.length() >= 11 ? line.substring(line.length() - 11) : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String json(String... pairs) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                object.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return object.toString();
    }

    private void answer(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
