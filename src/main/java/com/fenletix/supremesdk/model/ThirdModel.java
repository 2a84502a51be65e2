package com.fenletix.supremesdk.model;

import android.view.View;

import com.fenletix.supremesdk.listener.ThirdAuthCallback;

/**
 * One login method shown on the login pages. Type ints: 1 SMS, 2 password, 3 QQ, 4 WeChat,
 * 5 one-click, 6 taptap, 7 DouYin, 8 hykb, 1000 "more", 1111 forced phone code.
 */
public class ThirdModel {

    private String mLoginType;
    private int mLoginTypeInt;
    private String mThirdViewName;
    private String mCompanyId;
    private int mThirdViewResId;
    private View.OnClickListener mLoginClick;
    private boolean mOpen = false;
    /**
     * False for a model whose button ViewManager already builds from the SDK config (QQ, WeChat),
     * so sortThirdModel does not show it twice.
     */
    private boolean mConfigSetting = true;
    private ThirdAuthCallback mThirdAuthCallback;

    public String getLoginType() {
        return mLoginType;
    }

    public void setLoginType(String loginType) {
        mLoginType = loginType;
    }

    public int getLoginTypeInt() {
        return mLoginTypeInt;
    }

    public void setLoginTypeInt(int loginTypeInt) {
        mLoginTypeInt = loginTypeInt;
    }

    public String getThirdViewName() {
        return mThirdViewName;
    }

    public void setThirdViewName(String thirdViewName) {
        mThirdViewName = thirdViewName;
    }

    public String getCompanyId() {
        return mCompanyId;
    }

    public void setCompanyId(String companyId) {
        mCompanyId = companyId;
    }

    public int getThirdViewResId() {
        return mThirdViewResId;
    }

    public void setThirdViewResId(int thirdViewResId) {
        mThirdViewResId = thirdViewResId;
    }

    public View.OnClickListener getLoginClick() {
        return mLoginClick;
    }

    public void setLoginClick(View.OnClickListener loginClick) {
        mLoginClick = loginClick;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open) {
        mOpen = open;
    }

    public boolean isConfigSetting() {
        return mConfigSetting;
    }

    public void setConfigSetting(boolean configSetting) {
        mConfigSetting = configSetting;
    }

    public ThirdAuthCallback getThirdAuthCallback() {
        return mThirdAuthCallback;
    }

    public void setThirdAuthCallback(ThirdAuthCallback thirdAuthCallback) {
        mThirdAuthCallback = thirdAuthCallback;
    }
}
