package com.fenletix.supremesdk;

import com.fenletix.supreme.PlayerSession;

import org.junit.Test;

/** With QQ installed, the player signs in through QQ; the same QQ user comes back to the same account. */
public class QqLoginTest extends PlayerSession {

    @Override
    protected void device() {
        install("com.tencent.mobileqq");
    }

    @Test
    public void theQqUserLogsInTwiceToTheSameAccount() throws Exception {
        assertThirdPartyUserComesBack(2, false, "qq_");
    }
}
