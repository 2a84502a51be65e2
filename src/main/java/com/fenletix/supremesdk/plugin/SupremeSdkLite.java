/*
 * Gives a UI-free entry point for login, registration, SMS codes, phone binding and real-name
 * checks by forwarding each call to the matching plugin singleton. Where the plugin method takes a
 * from-UI argument, false is passed. Most entry points first call
 * SdkManager.setCallFucWithUI(false); the two bind methods and onActivityResult forward without
 * it. One-key login is reached only through reflection on ShanYanLoginPlugin's class name, while
 * the other plugins are called directly.
 */
package com.fenletix.supremesdk.plugin;

import android.content.Intent;

import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.third.SdkWechatManager;

import java.lang.reflect.Method;

/**
 * 精简版登录类（聚合sdk调用）
 */

public class SupremeSdkLite {

    /**
     * Only read and written through its accessors in this class.
     */
    private String checkCodeSessionKey;

    private SupremeSdkLite() {

    }

    public static SupremeSdkLite getInstance() {
        return SupremeSdkLiteHolder.INSTANCE;
    }

    /**
     * 统一第三方一键登录入口
     *
     * @param loginType 第三方登录类型
     * @param callBack  登录回调
     */
    public void loginByThirdPart(int loginType, final LoginCallBack callBack) {
        // Set before any branch, so it becomes false even when loginType matches none of them and
        // nothing else happens.
        SdkManager.getInstance().setCallFucWithUI(false);
        if (loginType == SupremeLiteConstants.SHANYAN) {
            //利用反射去调闪验
            try {
                // The class is looked up by name, so this file holds no compile-time reference to
                // ShanYanLoginPlugin; getInstance is invoked with a null target because it is
                // static.
                Class shanYanLoginPluginClass = Class.forName("com.fenletix.supremesdk.plugin.ShanYanLoginPlugin");
                Method getInstanceMethod = shanYanLoginPluginClass.getMethod("getInstance");
                Object instance = getInstanceMethod.invoke(null);
                Method shanYanAuthorMethod = shanYanLoginPluginClass.getMethod("shanYanAuthor", LoginCallBack.class, boolean.class);
                // Any exception, including an InvocationTargetException wrapping one thrown inside
                // shanYanAuthor, is only printed by the catch below.
                shanYanAuthorMethod.invoke(instance, callBack, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (loginType == SupremeLiteConstants.QQ) {
            QQLoginPlugin.getInstance().qqLoginAuthor(callBack, false);
        } else if (loginType == SupremeLiteConstants.WECHAT || loginType == SupremeLiteConstants.WECHAT_MINI) {
            // The WeChat callback counter is reset to 0 before each login, and the login type (313
            // or 310003) is stored on the plugin before wechatLoginAuthor runs.
            SdkWechatManager.getInstance().setWeChatCallBackCount(0);
            // 微信登录数据
            WechatLoginPlugin.getInstance().setWechatLoginType(loginType);
            WechatLoginPlugin.getInstance().wechatLoginAuthor(callBack, false);
        } else if(loginType == SupremeLiteConstants.DOUYIN){
            DouYinLoginPlugin.getInstance().douYinLoginAuthor(callBack,false);
        }
    }

    /**
     * 请求闪验数据
     *
     * @param shanYanEnableCallback 回调
     */
    public void requestShanYanData(final ShanYanCallback shanYanEnableCallback) {
        //利用反射去调闪验
        SdkManager.getInstance().setCallFucWithUI(false);
        try {
            Class shanYanLoginPluginClass = Class.forName("com.fenletix.supremesdk.plugin.ShanYanLoginPlugin");
            Method getInstanceMethod = shanYanLoginPluginClass.getMethod("getInstance");
            Object instance = getInstanceMethod.invoke(null);
            Method shanYanRequestDataMethod = shanYanLoginPluginClass.getMethod("requestShanYanData", ShanYanCallback.class);
            // Same reflective lookup as loginByThirdPart; exceptions are only printed, so
            // shanYanEnableCallback is not called when the class or method cannot be reached.
            shanYanRequestDataMethod.invoke(instance, shanYanEnableCallback);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * token自登录入口
     *
     * @param token    token
     * @param callBack 回调
     */
    public void loginByToken(String token, final LoginCallBack callBack) {
        SdkManager.getInstance().setCallFucWithUI(false);
        AutoLoginPlugin.getInstance().loginByToken(token, false, callBack);
    }


    /**
     * 密码登录入口
     *
     * @param account  账号
     * @param password 密码
     * @param callBack 回调
     */
    public void loginByPassPort(String account, String password, final LoginCallBack callBack) {
        SdkManager.getInstance().setCallFucWithUI(false);
        AccountLoginPlugin.getInstance().accountAuthor(account, password, callBack, false);
    }

    /**
     * 发送验证码
     *
     * @param type          发送验证码类型（SupremeLiteConstants.SMS_CODE_LOGIN_TYPE登录：SupremeLiteConstants.SMS_CODE_REGISTER_TYPE注册）
     * @param account       手机号
     * @param getSMSCodeCallback 回调
     */
    public void requestSMSCodeWithType(int type, String account, GetSMSCodeCallback getSMSCodeCallback) {
        SdkManager.getInstance().setCallFucWithUI(false);
        // Any type other than 1 or 2 sends no request.
        if (SupremeLiteConstants.SMS_CODE_LOGIN_TYPE == type) {
            PhoneLoginPlugin.getInstance().requestSMSCodeForLogin(account, false, getSMSCodeCallback);
        }else if (SupremeLiteConstants.SMS_CODE_REGISTER_TYPE == type){
            PhoneRegisterPlugin.getInstance().requestSMSCodeForRegister(account, getSMSCodeCallback);
        }
    }
    /**
     * 手机号登录入口
     *
     * @param account  账号
     * @param token   token
     * @param smsCode 验证码
     * @param callBack 回调
     */
    public void loginByPhone(String account, String token, String smsCode, final LoginCallBack callBack) {
        SdkManager.getInstance().setCallFucWithUI(false);
        // token and smsCode swap places here, as PhoneLoginPlugin takes the code before the token.
        PhoneLoginPlugin.getInstance().loginByPhone(account, smsCode, token, false, callBack);
    }

    /**
     * 手机号注册
     * @param account    手机号
     * @param token     token
     * @param passWord  密码
     * @param smsCode   验证码
     * @param callBack 回调
     */
    public void registerWithPhone(String account, String token, String passWord, String smsCode, final LoginCallBack callBack){
        SdkManager.getInstance().setCallFucWithUI(false);
        // Arguments are reordered to account, passWord, smsCode, token for PhoneRegisterPlugin.
        PhoneRegisterPlugin.getInstance().registerWithPhone(account, passWord, smsCode, token, callBack);
    }


    /**
     * 注册登录入口
     *
     * @param account  账号
     * @param password 密码
     * @param loginCallBack 回调
     */
    public void register(String account, String password, final LoginCallBack loginCallBack) {
        SdkManager.getInstance().setCallFucWithUI(false);
        RegisterLoginPlugin.getInstance().register(account, password, loginCallBack, false);
    }

    /**
     * 实名认证登录入口
     *
     * @param name     姓名
     * @param idCardNo 身份证号
     * @param account  账号
     * @param callBack 回调
     */
    public void realName(String name, String idCardNo, final String account, final LoginCallBack callBack) {
        SdkManager.getInstance().setCallFucWithUI(false);
        RealNamePlugin.getInstance().realName(name, idCardNo, account, false, callBack);
    }


    /**
     * 发送手机号验证码
     * @param accountId 账号id
     * @param account   手机号
     * @param getSMSCodeCallback 回调
     */
    public void requestSMSCodeForBind(String accountId, String account, final GetSMSCodeCallback getSMSCodeCallback){
        // Unlike the login entry points, this method and bindAccountWithPhone leave SdkManager's
        // UI flag as it is.
        PhoneBindPlugin.getInstance().requestSMSCodeForBind(accountId, account, false, getSMSCodeCallback);
    }


    /**
     * 绑定手机号
     * @param accountId 账号id
     * @param account   手机号
     * @param token     token
     * @param smsCode   验证码
     * @param callBack 回调
     */
    public void bindAccountWithPhone(String accountId, String account, String token, String smsCode, final PhoneBindCallback callBack){
         PhoneBindPlugin.getInstance().bindByPhone(accountId, account, token, smsCode, false, callBack);
    }
    /**
     * QQ登录   回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        Intent数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QQ plugin receives activity results from this entry point.
        QQLoginPlugin.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public String getCheckCodeSessionKey() {
        return checkCodeSessionKey;
    }

    public void setCheckCodeSessionKey(String checkCodeSessionKey) {
        this.checkCodeSessionKey = checkCodeSessionKey;
    }

    /**
     * Creates the single instance on the first getInstance call.
     */
    private static class SupremeSdkLiteHolder {
        private static final SupremeSdkLite INSTANCE = new SupremeSdkLite();
    }

}
