/*
 * Runs a whole QR-code payment, from login to the pay result. It registers and logs in a fresh
 * player, reports a role, starts a pay for a product at price 600, and waits until the cashier
 * dialog and its pay button are on screen. It then taps that button and reads the link out of the
 * QR code. No pay result may exist until that link is fetched over HTTP. Fetching it completes the
 * order, which must end with a platform/pay result of code 0 and the same price.
 */
package com.fenletix.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supremesdk.manager.DialogManager;

import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

import testutil.TestSupport;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;


/** A logged-in player pays an order in the cashier by scanning its QR code. */
public class QrPayTest extends PlayerSession {

    @Test
    public void aPlayerPaysAnOrderByScanningItsQrCode() throws Exception {
        // The random eight-character suffix gives each run an unused account name; the last
        // argument is the ID number that the real-name step takes.
        registerAndLogIn("p" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101199003071234");
        PublicationSDK.reportSDK("{\"eventType\":3,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":12,"
                + "\"serverName\":\"S12\",\"roleLevel\":8,\"createTime\":1700000000}");
        PublicationSDK.paySDK("{\"price\":\"600\",\"currencyUnit\":\"1\",\"productId\":\"gems60\",\"productName\":\"60 Gems\","
                + "\"productDesc\":\"gems\",\"currencyCode\":\"CNY\"}");
        // Waiting only for the dialog would race its page; the pay button has to be inflated
        // before the tap below can find it.
        TestSupport.await("the cashier", 10000, () -> DialogManager.getInstance().getSupremePayDialog() != null
                && DialogManager.getInstance().getSupremePayDialog().findViewById(R.id.supreme_pay_last_button) != null);
        Dialog cashier = DialogManager.getInstance().getSupremePayDialog();
        // The product name passed in the pay JSON must appear in the cashier.
        assertTrue(shows(cashier.getWindow().getDecorView(), "60 Gems"));
        tap(cashier, R.id.supreme_pay_last_button);

        String link = scanQrCode(cashier);
        // Each result entry holds its route in the first element, so this proves that scanning
        // alone has not finished the order.
        assertTrue(results.stream().noneMatch(r -> r[0].equals("platform/pay")));
        // The player's wallet app opens the link the code holds, and pays.
        try (InputStream wallet = new URL(link).openStream()) {
            // Reading the whole body makes the request finish before the wait for the result
            // starts.
            wallet.readAllBytes();
        }

        JSONObject paid = awaitResult("platform/pay");
        assertEquals(0, paid.getIntValue("code"));
        // The price comes back as the string given in the pay call.
        assertEquals("600", paid.getJSONObject("data").getString("price"));
    }
}
