/*
 * Checks one-click login from a SIM number. device() grants READ_PHONE_STATE and gives the
 * telephony service a line number before the test runs. The login dialog must then show that
 * number masked. After the privacy box, the one-click button and the real-name step, the login's
 * userName must be the national number.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** With a SIM that gives its number, the login opens on one-click login, which logs the number in. */
public class OneClickLoginTest extends PlayerSession {

    @Override
    protected void device() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The number carries the +86 prefix, which the page and the login must handle.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("+8613900139000");
    }

    @Test
    public void theSimsNumberLogsInWithOneClick() throws Exception {
        awaitLoginConfig();
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        // The mask keeps the first three and last four digits: 13900139000 shows as 139****9000.
        assertTrue(shows(view(dialog, R.id.supreme_shanyan_phone_number_text), "139****9000"));
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tap(dialog, R.id.supreme_shanyan_login_button);
        passRealName(dialog, "110101199003071234");
        JSONObject login = awaitLogin(0);
        // The userName has no +86 prefix, so the prefix is dropped before the login.
        assertEquals("13900139000", login.getString("userName"));
    }
}
