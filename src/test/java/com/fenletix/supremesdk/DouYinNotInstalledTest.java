package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;

import testutil.TestSupport;

/** Without DouYin on the device, the DouYin button's sign-in fails through the page's own callback and the login page stays. */
public class DouYinNotInstalledTest extends PlayerSession {

    @Test
    public void withoutDouYinTheSignInFails() throws Exception {
        awaitLoginConfig();
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tapLoginIcon(dialog, 3);
        TestSupport.await("the failure", 10000, () -> shows(dialog.getWindow().getDecorView(), "登录失败"));
        assertEquals(0, out.count("[server] POST /authen/v2/appAuth"));
        assertEquals(true, dialog.isShowing());
    }
}
