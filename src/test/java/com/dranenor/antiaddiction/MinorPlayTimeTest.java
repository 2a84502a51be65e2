package com.dranenor.antiaddiction;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import testutil.ScriptRecorder;
import testutil.TestSupport;

/** A minor is welcomed with the play-time rules, told when half the day's time is used, and sent offline at the end. */
public class MinorPlayTimeTest extends PlayerSession {

    /** The anti-addiction page on top, once it shows the text. */
    static Dialog antiPage(String text) throws InterruptedException {
        TestSupport.await("the page with " + text, 10000, () -> ShadowDialog.getLatestDialog() instanceof AntiBigDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        return ShadowDialog.getLatestDialog();
    }

    /** One more minute of play, which the heartbeat reports. */
    static void playMinute(ScriptRecorder out, int minute) throws InterruptedException {
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        int reports = minute + 1;
        TestSupport.await("report " + reports, 5000, () -> out.count("[server] POST /anti/v2/heartbeat") >= reports);
        Thread.sleep(30);
    }

    @Test
    public void aMinorIsWelcomedToldAtHalfTimeAndSentOfflineWhenTheDaysTimeIsUsed() throws Exception {
        // Born in 2013: 13 this year.
        registerAndPassRealName("m" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101201301011234");
        Dialog welcome = antiPage("12周岁以上未满16周岁");
        tap(welcome, R.id.anti_big_page_button);
        out.await("javaTojs('platformLoginEnd',", 10000);

        // Play on: the heartbeat reports each minute of play to the server, which counts the day's time.
        for (int minute = 1; minute <= 60; minute++) {
            playMinute(out, minute);
            if (minute == 31) {
                TestSupport.await("the half-time notice", 5000, () -> ShadowToast.getTextOfLatestToast() != null);
                assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("30分钟"));
            }
        }
        Dialog offline = antiPage("游戏时间已用完");
        // The countdown ends the game by itself.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        TestSupport.await("the game closing", 10000, () -> AppActivity.getInstance() == null || AppActivity.getInstance().isFinishing());
        assertTrue(!offline.isShowing());
    }
}
