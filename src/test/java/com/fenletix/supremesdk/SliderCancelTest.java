/*
 * Checks that cancelling the slider of a flagged login logs nobody in. It registers, takes the
 * login baseline and triggers a flagged login. It clears the results and taps the cancel text in
 * the latest dialog. No captcha request may follow, and the login dialog stays open. Closing it
 * must give a platform/login result of code 111 with no new login.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;

import java.util.UUID;

import org.cocos2dx.javascript.R;
import org.junit.Test;

/** A flagged login whose slider the player cancels logs nobody in; closing the login then fails it. */
public class SliderCancelTest extends PlayerSession {

    @Test
    public void aCancelledSliderLogsNobodyIn() throws Exception {
        String account = "p" + UUID.randomUUID().toString().substring(0, 8);
        registerAndLogIn(account, "secret123", "110101199003071234");
        int logins = out.count("[js] javaTojs('platformLoginEnd'");
        Dialog dialog = flaggedLogin(account, "secret123");
        // Clearing the results first means awaitResult below sees only what follows the cancel.
        results.clear();
        tapLatestDialog("取消");

        // Cancelling must not send the slider's answer to the captcha endpoint.
        assertEquals(0, out.count("[server] POST /authen/v2/captcha"));
        assertTrue(dialog.isShowing());
        tap(dialog, R.id.supreme_all_login_close_image_rl);
        JSONObject failed = awaitResult("platform/login");
        // Code 111 is the result this test expects when a login is closed without success.
        assertEquals(111, failed.getIntValue("code"));
        assertEquals(logins, out.count("[js] javaTojs('platformLoginEnd'"));
    }
}
