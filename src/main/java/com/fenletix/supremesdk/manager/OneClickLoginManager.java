/*
 * A singleton that implements the one-click login interface by forwarding each call to the handler
 * stored for the current login type. Callers register handlers per type, choose a type, then call
 * register() to install this object in SdkManager; unregister() clears it there. When no handler
 * matches the current type, every forwarded call does nothing.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;

import com.fenletix.supremesdk.listener.OneClickActionCallback;
import com.fenletix.supremesdk.listener.OneClickLoginHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 一键登录 统一管理类
 */

public class OneClickLoginManager implements OneClickLoginHandler {

    // 登录类型，默认 0
    private int mLoginType = 0;

    // 单例
    private static class Holder {

        /**
         * Holder idiom: the instance is built on the first getInstance call, and class
         * initialization makes that creation thread-safe.
         */
        private static final OneClickLoginManager INSTANCE = new OneClickLoginManager();

    }

    private OneClickLoginManager() {

    }

    public static OneClickLoginManager getInstance() {

        return Holder.INSTANCE;

    }

    // 按登录类型存放对应的处理器
    private final Map<Integer, OneClickLoginHandler> mHandlers = new HashMap<>();


    public OneClickLoginManager registerHandler (int loginType, OneClickLoginHandler handler) {

        // Registering the same type again replaces the earlier handler.
        mHandlers.put(loginType, handler);

        return this;

    }

    // 默认登录类型为0
    public OneClickLoginManager setLoginType(int loginType) {

        // The map is read on every forwarded call, so after setLoginType(1) the next calls go to
        // the handler registered for 1.
        mLoginType = loginType;

        return this;

    }


    public int getLoginType() {

        return mLoginType;

    }


    public OneClickLoginManager register() {

        SdkManager.getInstance().setOneClickLoginHandler(this);

        return this;

    }

    public void unregister() {

        SdkManager.getInstance().setOneClickLoginHandler(null);

    }


    @Override
    public void getOneClickToken(Activity activity, OneClickActionCallback callback) {

        // 如果map 里边有对应的登录类型，则回调方法，在对应的不同的方法里面实现
        if (mHandlers.get(mLoginType) != null) {

            // Without a matching handler the callback is never invoked, so the caller receives no
            // result or error.
            mHandlers.get(mLoginType).getOneClickToken(activity, callback);

        }


    }


    @Override
    public void openPage(final String currHandlerName) {
        if (mHandlers.get(mLoginType) != null) {

            mHandlers.get(mLoginType).openPage(currHandlerName);

        }
    }


    @Override
    public void dismissPage() {
        if (mHandlers.get(mLoginType) != null) {

            mHandlers.get(mLoginType).dismissPage();

        }

    }


    @Override
    public void onLoginPageFailed(String currHandlerName) {
        if (mHandlers.get(mLoginType) != null) {

            mHandlers.get(mLoginType).onLoginPageFailed(currHandlerName);

        }

    }

}
