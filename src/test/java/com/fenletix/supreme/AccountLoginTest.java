package com.fenletix.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.FENLETIX;

import java.util.UUID;

import testutil.TestSupport;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;


/** A new player registers and passes the real-name check; a returning one logs in by password. */
public class AccountLoginTest extends PlayerSession {

    @Test
    public void aNewPlayerRegistersAndLaterLogsInByPasswordWhereAWrongOneIsRefused() throws Exception {
        String account = "p" + UUID.randomUUID().toString().substring(0, 8);
        JSONObject login = registerAndLogIn(account, "secret123", "110101199003071234");
        assertEquals(account, login.getString("userName"));
        assertTrue(login.getString("userId").startsWith("u"));
        // The server read the age off the ID number after the real-name check.
        assertTrue(login.getIntValue("userAge") >= 36);
        assertTrue(FENLETIX.getInstance().isLogin());
        PublicationSDK.logoutSDK();
        out.await("onExitGame()", 10000);
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        // The account just used comes first; the player picks another way to log in.
        tap(dialog, R.id.supreme_history_other_login_tv);
        type(dialog, R.id.supreme_account_login_account_edittext, account);
        type(dialog, R.id.supreme_account_login_password_edittext, "secret124");
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        int logins = out.count("[js] javaTojs('platformLoginEnd'");
        tap(dialog, R.id.supreme_account_login_button);
        TestSupport.await("the refusal", 10000, () -> shows(dialog.getWindow().getDecorView(), "密码错误"));
        assertEquals(logins, out.count("[js] javaTojs('platformLoginEnd'"));

        type(dialog, R.id.supreme_account_login_password_edittext, "secret123");
        tap(dialog, R.id.supreme_account_login_button);
        TestSupport.await("the login", 10000, () -> out.count("[js] javaTojs('platformLoginEnd'") == logins + 1);
    }
}
