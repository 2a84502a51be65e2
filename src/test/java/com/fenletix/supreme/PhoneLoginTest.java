/*
 * Opens the login dialog, switches to phone login and enters the number, then reads the code from
 * the server's recorded SMS line. The code is typed into the code input's EditText, the real-name
 * check is passed, and the game's login must carry the phone number as userName.
 */
package com.fenletix.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.Test;


/** A player logs in with a phone number and the code the server texted. */
public class PhoneLoginTest extends PlayerSession {

    @Test
    public void aPhoneNumberLogsInWithTheCodeTheServerSent() throws Exception {
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_account_login_less_two_login_left_ll);
        type(dialog, R.id.supreme_phone_number_edittext, "13800138000");
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tap(dialog, R.id.supreme_phone_login_button);
        // The recorded SMS line ends with the code; its last 6 characters are the code.
        String sms = out.awaitLine("[server] SMS to 13800138000: code ", 10000);
        ViewGroup codeInput = (ViewGroup) view(dialog, R.id.supreme_sms_code_login_edit);
        EditText hidden = null;
        // The code input is a ViewGroup; the loop keeps the last EditText child, which receives
        // the typed code.
        for (int i = 0; i < codeInput.getChildCount(); i++) {
            hidden = codeInput.getChildAt(i) instanceof EditText ? (EditText) codeInput.getChildAt(i) : hidden;
        }
        hidden.setText(sms.substring(sms.length() - 6));
        type(dialog, R.id.supreme_real_name_name_edittext, "李四");
        type(dialog, R.id.supreme_real_name_id_edittext, "11010120100307123X");
        tap(dialog, R.id.supreme_real_name_login_button);
        // The login reaches the game script as a platformLoginEnd line carrying the user JSON.
        String line = out.await("javaTojs('platformLoginEnd',", 15000);
        assertTrue(line, line.contains("\"userName\":\"13800138000\""));
    }
}
