/*
 * Registers a minor, dismisses the welcome page and reports a role. It then orders a price the
 * test expects to exceed the age tier's single-payment limit. The pay callback must carry code 3,
 * and the rule page must show and close on its button.
 */
package com.dranenor.antiaddiction;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import testutil.TestSupport;

/** A minor's order over the single-payment limit of the age tier is refused with the rule shown. */
public class MinorPayLimitTest extends PlayerSession {

    @Test
    public void aThirteenYearOldCannotPayMoreThanFiftyYuanAtOnce() throws Exception {
        registerAndPassRealName("m" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101201301011234");
        // The welcome page is awaited here directly rather than through
        // MinorPlayTimeTest.antiPage, so its text is not checked.
        TestSupport.await("the welcome page", 10000, () -> ShadowDialog.getLatestDialog() instanceof AntiBigDialog
                && ShadowDialog.getLatestDialog().isShowing());
        tap(ShadowDialog.getLatestDialog(), R.id.anti_big_page_button);
        out.await("javaTojs('platformLoginEnd',", 10000);
        PublicationSDK.reportSDK("{\"eventType\":3,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":12,"
                + "\"serverName\":\"S12\",\"roleLevel\":8,\"createTime\":1700000000}");

        PublicationSDK.paySDK("{\"price\":\"6000\",\"currencyUnit\":\"1\",\"productId\":\"gems600\",\"productName\":\"600 Gems\","
                + "\"productDesc\":\"gems\",\"currencyCode\":\"CNY\"}");

        // awaitResult waits for the result the SDK sends for platform/pay; code 3 is the refusal,
        // and it is checked before the page appears.
        assertEquals(3, awaitResult("platform/pay").getIntValue("code"));
        TestSupport.await("the pay rule", 10000, () -> ShadowDialog.getLatestDialog() instanceof AntiBigDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "单次充值金额不得超过50元"));
        Dialog rule = ShadowDialog.getLatestDialog();
        // The rule page is held in a local before tapping, so the check below is made on that same
        // dialog even if another one shows later.
        tap(rule, R.id.anti_big_page_button);
        assertEquals(false, rule.isShowing());
    }
}
