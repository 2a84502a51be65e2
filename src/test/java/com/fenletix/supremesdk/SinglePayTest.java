/*
 * Checks a pay call that names its own pay type. It logs in and enters a role. It then calls
 * platform/pay through the SDK call entry with payType 1016 and waits for a pay dialog that
 * already holds the QR image. Reflection confirms the current page is PaySingleCodeDialogView. The
 * log must show the pay request carrying that pay type. Fetching the link scanned from the QR code
 * must end with a pay result of code 0.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.view.activity.BaseSupremeDialog;
import com.fenletix.supremesdk.view.activity.PaySingleCodeDialogView;
import com.gs.sdk.FENLETIX;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import testutil.TestSupport;

import org.cocos2dx.javascript.R;
import org.junit.Test;

/** An order whose pay type the game names opens the single-pay QR page at once and is paid by its link. */
public class SinglePayTest extends PlayerSession {

    @Test
    public void aSinglePayOrderIsPaidOnItsOwnPage() throws Exception {
        registerAndLogIn("p" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101199003071234");
        enterRole();
        // The game names the pay type of the order (WeChat pay) in its pay call.
        Map<String, Object> order = new HashMap<>();
        order.put("price", "600");
        order.put("currencyUnit", "1");
        order.put("productId", "gems60");
        order.put("productName", "60 Gems");
        order.put("currencyCode", "CNY");
        order.put("payType", "1016");
        // Goes through the generic call entry with a map, not paySDK with a JSON string, so the
        // payType key reaches the SDK.
        FENLETIX.getInstance().call("platform", "pay", order);
        // Waits for the QR image view rather than the cashier's last button, because this order
        // skips the cashier's choice.
        TestSupport.await("the pay page", 10000, () -> DialogManager.getInstance().getSupremePayDialog() != null
                && DialogManager.getInstance().getSupremePayDialog().findViewById(R.id.supreme_pay_qrcode_im) != null);
        Dialog payDialog = DialogManager.getInstance().getSupremePayDialog();
        // mBaseCurrentView is read by reflection from BaseSupremeDialog because it is a private
        // field; the assertion message prints the page so a wrong page shows in the failure.
        Field page = BaseSupremeDialog.class.getDeclaredField("mBaseCurrentView");
        page.setAccessible(true);
        assertTrue(String.valueOf(page.get(payDialog)), page.get(payDialog) instanceof PaySingleCodeDialogView);
        // The pay request body must carry the pay type exactly as the game passed it.
        assertTrue(out.lines.stream().anyMatch(line -> line.startsWith("[server] POST /pay/v2/pay {") && line.contains("\"payType\":\"1016\"")));
        try (InputStream wallet = new URL(scanQrCode(payDialog)).openStream()) {
            wallet.readAllBytes();
        }
        JSONObject paid = awaitResult("platform/pay");
        assertEquals(0, paid.getIntValue("code"));
    }
}
