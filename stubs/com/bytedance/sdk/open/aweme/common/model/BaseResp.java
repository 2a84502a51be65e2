// Stand-in for com.bytedance.sdk.open.aweme.common.model.BaseResp of the DouYin OpenSDK (an aar
// from ByteDance's own repository): the base of DouYin's answers; errorCode 0 means success.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {

    public int errorCode;

    public String errorMsg;
}
