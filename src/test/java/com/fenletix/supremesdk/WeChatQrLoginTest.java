/*
 * Checks WeChat sign-in by QR code when WeChat is not installed. After the login config loads, the
 * login dialog opens, the privacy box is ticked and the WeChat icon tapped. The test waits for a
 * showing QRCodeDialog among all shown dialogs. It then passes real-name and expects a login whose
 * userName starts with wechat_, backed by exactly one globalAccessToken request.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.fenletix.supremesdk.view.widget.QRCodeDialog;

import testutil.TestSupport;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Without WeChat on the device, the WeChat button falls back to a QR code the player scans with WeChat on a phone. */
public class WeChatQrLoginTest extends PlayerSession {

    @Test
    public void withoutWeChatThePlayerScansTheQrCode() throws Exception {
        awaitLoginConfig();
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        // Index 1 is the icon index that WeChatLoginTest passes for WeChat.
        tapLoginIcon(dialog, 1);
        // The QR dialog opens over the login dialog, so every shown dialog is searched rather than
        // only the latest one.
        TestSupport.await("the QR code", 10000, () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(shown -> shown instanceof QRCodeDialog && shown.isShowing()));
        passRealName(dialog, "110101199003071234");
        JSONObject login = awaitLogin(0);
        // The userName is the assertion message, so a wrong name shows in the failure.
        assertTrue(login.getString("userName"), login.getString("userName").startsWith("wechat_"));
        assertTrue(out.count("[server] POST /authen/v2/globalAccessToken {") == 1);
    }
}
