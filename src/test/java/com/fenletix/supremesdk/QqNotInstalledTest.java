/*
 * Checks the QQ button with no QQ app installed. The login dialog opens once the login config has
 * loaded. The privacy box is ticked and the icon tapped. The dialog must show the failure text,
 * send no appAuth request and stay open.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;

import testutil.TestSupport;

/** Without QQ on the device, the QQ button's sign-in is refused and the login page stays. */
public class QqNotInstalledTest extends PlayerSession {

    @Test
    public void withoutQqTheSignInIsRefused() throws Exception {
        awaitLoginConfig();
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        // Index 2 is the same icon index that QqLoginTest passes for QQ.
        tapLoginIcon(dialog, 2);
        TestSupport.await("the refusal", 10000, () -> shows(dialog.getWindow().getDecorView(), "授权失败"));
        // A refused sign-in must never reach the server's appAuth step.
        assertEquals(0, out.count("[server] POST /authen/v2/appAuth"));
        assertEquals(true, dialog.isShowing());
    }
}
