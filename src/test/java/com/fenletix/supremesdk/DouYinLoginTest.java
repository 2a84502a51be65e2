package com.fenletix.supremesdk;

import com.fenletix.supreme.PlayerSession;

import org.junit.Test;

/** With DouYin installed, the player signs in through DouYin; the same DouYin user comes back to the same account. */
public class DouYinLoginTest extends PlayerSession {

    @Override
    protected void device() {
        install("com.ss.android.ugc.aweme");
    }

    @Test
    public void theDouYinUserLogsInTwiceToTheSameAccount() throws Exception {
        assertThirdPartyUserComesBack(3, true, "douyin_");
    }
}
