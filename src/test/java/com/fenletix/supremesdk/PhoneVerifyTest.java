/*
 * Checks that a flagged login on an account with a bound phone goes through a verify page. That
 * page shows the masked number and sends a code to it. A wrong code shows the error text and adds
 * no login. The right code then finishes the login. The count of platformLoginEnd calls to JS,
 * taken before the flagged login, is the baseline for both outcomes.
 */
package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenletix.supreme.PlayerSession;
import com.fenletix.supremesdk.manager.DialogManager;

import java.util.UUID;

import testutil.TestSupport;

import org.cocos2dx.javascript.R;
import org.junit.Test;

/** A flagged login of an account with a bound phone is verified by the code sent to that phone; a wrong code is refused. */
public class PhoneVerifyTest extends PlayerSession {

    @Test
    public void aFlaggedLoginWithABoundPhoneIsVerifiedByCode() throws Exception {
        String account = "p" + UUID.randomUUID().toString().substring(0, 8);
        registerAndLogIn(account, "secret123", "110101199003071234");
        bindPhone("13700137000");
        // This baseline count lets the test tell new logins from the one made by registerAndLogIn.
        int logins = out.count("[js] javaTojs('platformLoginEnd'");
        Dialog dialog = flaggedLogin(account, "secret123");

        TestSupport.await("the verify page", 10000, () -> DialogManager.getInstance().getSupremeVerifyDialog() != null);
        Dialog verify = DialogManager.getInstance().getSupremeVerifyDialog();
        // The bound number 13700137000 shows as 137****7000.
        assertTrue(shows(verify.getWindow().getDecorView(), "137****7000"));
        tap(verify, R.id.supreme_verify_get_code_tv);
        String code = lastCode("13700137000", 2);
        // The "59s" countdown shows the code request went through before any code is typed.
        TestSupport.await("the countdown", 10000, () -> shows(verify.getWindow().getDecorView(), "59s"));
        // A wrong code is refused and the page stays for another try.
        typeCode(verify, R.id.supreme_verify_code_input, code.equals("000000") ? "111111" : "000000");
        TestSupport.await("the refusal", 10000, () -> shows(verify.getWindow().getDecorView(), "验证码错误"));
        // The refused code must not have produced a login.
        assertEquals(logins, out.count("[js] javaTojs('platformLoginEnd'"));
        typeCode(verify, R.id.supreme_verify_code_input, code);
        TestSupport.await("the login", 15000, () -> out.count("[js] javaTojs('platformLoginEnd'") == logins + 1);
        // The final staticLogin request body starts with riskToken, which ties the login to the
        // verify step.
        assertTrue(out.lines.stream().anyMatch(line -> line.startsWith("[server] POST /authen/v2/staticLogin {\"riskToken\"")));
    }
}
