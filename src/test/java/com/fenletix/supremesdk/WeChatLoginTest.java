package com.fenletix.supremesdk;

import com.fenletix.supreme.PlayerSession;

import org.junit.Test;

/** With WeChat installed, the player signs in through WeChat; the same WeChat user comes back to the same account. */
public class WeChatLoginTest extends PlayerSession {

    @Override
    protected void device() {
        install("com.tencent.mm");
    }

    @Test
    public void theWeChatUserLogsInTwiceToTheSameAccount() throws Exception {
        assertThirdPartyUserComesBack(1, true, "wechat_");
    }
}
