// Stand-in for com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram of the WeChat OpenSDK
// (com.tencent.mm.opensdk:wechat-sdk-android, an aar): the request that opens a WeChat mini
// program from the app.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {

    private WXLaunchMiniProgram() {
    }

    /**
     * Opens the mini program whose original id is userName, at path (its home page when empty),
     * in its release (0), test (1) or preview (2) version.
     */
    public static class Req extends BaseReq {

        public String userName;

        public String path;

        public int miniprogramType;

        /**
         * Whether the request names a mini program and a known version; WeChat takes no other.
         */
        public boolean checkArgs() {
            return userName != null && !userName.trim().isEmpty()
                    && miniprogramType >= 0 && miniprogramType <= 2;
        }
    }
}
