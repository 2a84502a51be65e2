/*
 * Checks that a phone bound to an account logs back in to that same account by SMS code. It
 * registers a player, binds a number and logs out. It waits for the exit callback, then opens the
 * bind page through the SDK call entry and asks for a code for a second number, which is refused
 * with the page's refusal text. After closing that page it logs in again by phone and SMS code
 * with the bound number, expecting the userId of the first account.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import java.util.HashMap;
import java.util.UUID;

import testutil.TestSupport;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;

/**
 * A phone bound to an account logs in to that account by SMS code; after logout the bind page
 * binds nothing, as nobody is logged in.
 */
public class BoundPhoneLoginTest extends PlayerSession {

    @Test
    public void aBoundPhoneLogsInToItsAccountAndNobodyBindsAfterLogout() throws Exception {
        // The returned account is kept so its userId can be compared with the final login.
        JSONObject account = registerAndLogIn("p" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101199003071234");
        bindPhone("13600136000");
        PublicationSDK.logoutSDK();
        // Waiting for onExitGame() makes sure logout has finished before the bind page opens, so
        // no user is logged in.
        out.await("onExitGame()", 10000);

        // The bind page is opened with an empty parameter map while logged out.
        FENLETIX.getInstance().call("platform", "bindAccount", new HashMap<>());
        Dialog bind = loginDialog();
        type(bind, R.id.supreme_bind_phone_number_edittext, "13500135000");
        tap(bind, R.id.supreme_bind_phone_get_code_tv);
        TestSupport.await("the refusal", 5000, () -> shows(bind.getWindow().getDecorView(), "请先登录"));
        // The log holds exactly one sendCode4bind request across the whole run.
        assertEquals(1, out.count("[server] POST /authen/v2/sendCode4bind"));
        tap(bind, R.id.supreme_all_login_close_image_rl);

        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_history_other_login_tv);
        awaitLoginConfig();
        // The first login icon leads to the page whose phone-number field is filled next.
        tapLoginIcon(dialog, 0);
        type(dialog, R.id.supreme_phone_number_edittext, "13600136000");
        // The privacy box is ticked before the login button is tapped.
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tap(dialog, R.id.supreme_phone_login_button);
        // The code is the latest one the server sent to the bound number.
        typeCode(dialog, R.id.supreme_sms_code_login_edit, lastCode("13600136000", 2));
        JSONObject login = awaitLogin(1);
        // The same userId proves the bound phone resolved to the registered account rather than
        // creating a new one.
        assertEquals(account.getString("userId"), login.getString("userId"));
        assertTrue(login.getString("userName").startsWith("p"));
    }
}
