// Stand-in for com.bytedance.sdk.open.aweme.authorize.model.Authorization of the DouYin OpenSDK
// (an aar from ByteDance's own repository): the sign-in authorization messages.
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {

    /**
     * Asks DouYin for the given scope; the answer is delivered to the activity named by
     * callerLocalEntry.
     */
    public static class Request extends BaseReq {

        public String scope;

        public String callerLocalEntry;
    }

    /**
     * DouYin's answer: on success, the code to exchange on the app's server.
     */
    public static class Response extends BaseResp {

        public String authCode;
    }
}
