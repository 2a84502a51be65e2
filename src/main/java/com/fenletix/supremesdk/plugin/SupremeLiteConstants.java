/*
 * Integer codes that select a login route in SupremeSdkLite, plus the SMS request types used by
 * requestSMSCodeWithType.
 */
package com.fenletix.supremesdk.plugin;

/**
 * TAPTAP, PHONE and PWD are matched by no branch of SupremeSdkLite.loginByThirdPart.
 */
public class SupremeLiteConstants {
    //微信一键登录
    public  static final int  WECHAT = 313;
    //微信小程序登录
    public static final  int  WECHAT_MINI = 310003;
    //qq登录
    public  static final int QQ = 312;
    //抖音登录
    public static final int DOUYIN = 50018;
    //taptap登录
    public static final int TAPTAP = 33333;
    //闪验登录
    public static final int SHANYAN = 101;
    // 手机号验证码
    public static final int PHONE = 102;
    // 密码 验证码方式
    public static final int PWD = 103;
    // 手机登录类型，登录
    public static final int SMS_CODE_LOGIN_TYPE = 1;
    // 手机登录类型，注册
    public static final int SMS_CODE_REGISTER_TYPE = 2;
}
