package com.fenletix.supremesdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import java.util.UUID;

import testutil.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * After repeated wrong passwords the server flags the account's login; the player passes the
 * slider and is logged in, and the risk answer starts the safety plugin's touch sampling.
 */
public class SliderVerifyTest extends PlayerSession {

    @Test
    public void aFlaggedLoginPassesTheSliderAndLogsIn() throws Exception {
        String account = "p" + UUID.randomUUID().toString().substring(0, 8);
        registerAndLogIn(account, "secret123", "110101199003071234");
        int logins = out.count("[js] javaTojs('platformLoginEnd'");
        flaggedLogin(account, "secret123");
        TestSupport.await("the slider", 10000, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "通过验证"));
        // The player swipes on the game while the safety plugin samples touches.
        Activity game = (Activity) FENLETIX.getInstance().getContext();
        long t = SystemClock.uptimeMillis();
        game.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        game.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 300, 0));
        game.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 400, 500, 0));
        tapLatestDialog("通过验证");

        TestSupport.await("the login", 15000, () -> out.count("[js] javaTojs('platformLoginEnd'") == logins + 1);
        assertEquals(5, out.count("[server] POST /authen/v2/staticLogin {"));
        // The swipe goes to the safe server as event 807 when the sampling time is over.
        TestSupport.await("the touch upload", 10000, () -> out.lines.stream().anyMatch(line ->
                line.startsWith("[server] POST /android/1010001 {") && line.contains("\"event_id\":\"807\"")
                        && line.contains("\\\"end_x\\\":400.0")));
    }
}
