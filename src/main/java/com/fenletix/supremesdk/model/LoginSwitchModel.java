/*
 * Holds the login switch flags: which login methods are on, their sort order, and whether the
 * one-click providers finished setup. By default SMS, password, real-name and register are on,
 * while free, QQ and WeChat login are off until setters change them. Only isPwdLoginOpen looks at
 * other state, the SDK config.
 */
package com.fenletix.supremesdk.model;

import android.text.TextUtils;

import com.fenletix.supremesdk.manager.SdkManager;

//登录开关数据
public class LoginSwitchModel {
    /**
     * Public as well as exposed through accessors; stays false until a setter marks setup as
     * successful.
     */
    public boolean isShanYanConfigSuccess = false;
    private boolean isRealNameOpen = true;
    private boolean isSmsLoginOpen = true;
    /**
     * Starts at -1 until setSmsLoginSort assigns an order.
     */
    private int smsLoginSort = -1;
    private boolean isPwdLoginOpen = true;
    /**
     * Starts at -1 until setPwdLoginSort assigns an order.
     */
    private int pwdLoginSort = -1;
    private boolean isFreeLoginOpen = false;
    private boolean isQQLoginOpen = false;
    private boolean isWechatLoginOpen = false;
    private boolean isRegisterOpen = true;
    private boolean isAliYunConfigSuccess = false;

    public boolean isShanYanConfigSuccess() {
        return isShanYanConfigSuccess;
    }

    public void setShanYanConfigSuccess(boolean shanYanConfigSuccess) {
        isShanYanConfigSuccess = shanYanConfigSuccess;
    }

    public boolean isAliYunConfigSuccess() {
        return isAliYunConfigSuccess;
    }

    public void setAliYunConfigSuccess(boolean aliYunConfigSuccess) {
        isAliYunConfigSuccess = aliYunConfigSuccess;
    }

    public boolean isRealNameOpen() {
        return isRealNameOpen;
    }

    public void setRealNameOpen(boolean realNameOpen) {
        isRealNameOpen = realNameOpen;
    }

    public boolean isSmsLoginOpen() {
        return isSmsLoginOpen;
    }

    public void setSmsLoginOpen(boolean smsLoginOpen) {
        isSmsLoginOpen = smsLoginOpen;
    }

    public int getSmsLoginSort() {
        return smsLoginSort;
    }

    public void setSmsLoginSort(int smsLoginSort) {
        this.smsLoginSort = smsLoginSort;
    }

    /**
     * Returns false whenever the config names a single login type, whatever the stored flag holds.
     * For example, a non-empty type with the flag true still yields false, while an empty type
     * returns the flag.
     */
    public boolean isPwdLoginOpen() {
        //SDK已配置指定登录则，账号密码不显示。
        String onlyOneLoginType = SdkManager.getInstance().getConfig().getTheOnlyThirdLoginType();
        if(!TextUtils.isEmpty(onlyOneLoginType)){
            return false;
        }
        return isPwdLoginOpen;
    }

    /**
     * Sets only the stored flag; the config override in isPwdLoginOpen still takes priority.
     */
    public void setPwdLoginOpen(boolean pwdLoginOpen) {
        isPwdLoginOpen = pwdLoginOpen;
    }

    public int getPwdLoginSort() {
        return pwdLoginSort;
    }

    public void setPwdLoginSort(int pwdLoginSort) {
        this.pwdLoginSort = pwdLoginSort;
    }

    public boolean isFreeLoginOpen() {
        return isFreeLoginOpen;
    }

    public void setFreeLoginOpen(boolean freeLoginOpen) {
        isFreeLoginOpen = freeLoginOpen;
    }

    public boolean isQQLoginOpen() {
        return isQQLoginOpen;
    }

    public void setQQLoginOpen(boolean QQLoginOpen) {
        isQQLoginOpen = QQLoginOpen;
    }

    public boolean isWechatLoginOpen() {
        return isWechatLoginOpen;
    }

    public void setWechatLoginOpen(boolean wechatLoginOpen) {
        isWechatLoginOpen = wechatLoginOpen;
    }

    public boolean isRegisterOpen() {
        return isRegisterOpen;
    }

    public void setRegisterOpen(boolean registerOpen) {
        isRegisterOpen = registerOpen;
    }
}
