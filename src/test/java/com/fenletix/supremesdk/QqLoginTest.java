package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;

/** With QQ installed, the player signs in through QQ; the same QQ user comes back to the same account. */
public class QqLoginTest extends PlayerSession {

    @Override
    protected void device() {
        install("com.tencent.mobileqq");
    }

    @Test
    public void theQqUserLogsInTwiceToTheSameAccount() throws Exception {
        awaitLoginConfig();
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tapLoginIcon(dialog, 2);
        passRealName(dialog, "110101199003071234");
        JSONObject first = awaitLogin(0);
        assertTrue(first.getString("userName"), first.getString("userName").startsWith("qq_"));

        PublicationSDK.logoutSDK();
        out.await("onExitGame()", 10000);
        PublicationSDK.loginSDK();
        dialog = loginDialog();
        tap(dialog, R.id.supreme_history_other_login_tv);
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tapLoginIcon(dialog, 2);
        assertEquals(first.getString("userId"), awaitLogin(1).getString("userId"));
    }
}
