/*
 * Checks that an unpaid QR order expires. It logs in, enters a role and shortens the server's
 * order lifetime to five seconds. It then opens the cashier and reads the link from the QR code.
 * The page's countdown must follow that short lifetime and then show the expiry text. The expiry
 * must give a non-zero pay result. Fetching the link afterwards must return a page holding the
 * same expiry text.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.fenletix.supremesdk.manager.DialogManager;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import gameserver.GameServer;
import testutil.TestSupport;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;

/** A QR order left unpaid past its time expires on the page, and its link no longer pays it. */
public class QrPayExpiryTest extends PlayerSession {

    @Test
    public void anUnpaidOrderExpiresOnThePage() throws Exception {
        registerAndLogIn("p" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101199003071234");
        enterRole();
        // Set before the pay call so that the order is created with the five-second lifetime.
        GameServer.orderLifetimeSeconds = 5;
        PublicationSDK.paySDK("{\"price\":\"600\",\"currencyUnit\":\"1\",\"productId\":\"gems60\",\"productName\":\"60 Gems\","
                + "\"productDesc\":\"gems\",\"currencyCode\":\"CNY\"}");
        TestSupport.await("the cashier", 10000, () -> DialogManager.getInstance().getSupremePayDialog() != null
                && DialogManager.getInstance().getSupremePayDialog().findViewById(R.id.supreme_pay_last_button) != null);
        Dialog payDialog = DialogManager.getInstance().getSupremePayDialog();
        tap(payDialog, R.id.supreme_pay_last_button);
        String link = scanQrCode(payDialog);
        // The countdown follows the order's own time, not a fresh quarter of an hour.
        TestSupport.await("the order's time", 10000, () -> shows(payDialog.getWindow().getDecorView(), "00:0"));

        // The wait allows 15 seconds, which covers the 5-second lifetime plus page updates.
        TestSupport.await("the expiry", 15000, () -> shows(payDialog.getWindow().getDecorView(), "订单已失效"));
        JSONObject failed = awaitResult("platform/pay");
        assertNotEquals(0, failed.getIntValue("code"));
        try (InputStream wallet = new URL(link).openStream()) {
            // The body is decoded as UTF-8 so the expiry text can be matched.
            assertTrue(new String(wallet.readAllBytes(), "UTF-8").contains("订单已失效"));
        }
    }
}
