// Stand-in for com.bytedance.sdk.open.aweme.common.model.BaseReq of the DouYin OpenSDK (an aar
// from ByteDance's own repository): the base of the requests an app sends to DouYin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
}
