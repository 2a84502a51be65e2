// Stand-in for com.tencent.mm.opensdk.modelmsg.SendAuth of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the sign-in authorization request.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    /**
     * Asks WeChat to authorize the app for the given scope; state comes back unchanged with the
     * answer.
     */
    public static class Req extends BaseReq {

        public String scope;

        public String state;
    }

    /**
     * WeChat's answer: with ERR_OK the code to exchange on the app's server, and the request's
     * state.
     */
    public static class Resp extends BaseResp {

        public String code;

        public String state;
    }
}
