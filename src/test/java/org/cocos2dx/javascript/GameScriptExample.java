package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.gs.sdk.SplashActivity;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


/**
 * The README's example: the app starts under Robolectric as a device would start it (the
 * Application from the manifest, the launcher, the game screen), then this plays the game
 * script's part. Every line the SDK hands to the script is printed by the engine stand-in as
 * "[js] ...".
 */
@RunWith(RobolectricTestRunner.class)
public class GameScriptExample {

    private static void step(String what) {
        System.out.println("\n== " + what);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Test
    public void play() throws Exception {
        GameServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        step("launcher shows the splash");
        Intent game = shadowOf(splash).getNextStartedActivity();
        System.out.println("launcher started " + game.getComponent().getClassName());
        Robolectric.buildActivity(AppActivity.class, game).setup();

        PublicationSDK.initSDK();
        step("initSDK");
        PublicationSDK.hideSplash();
        PublicationSDK.reportSDK("{\"eventType\":2,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":12,"
                + "\"serverName\":\"S12\",\"roleLevel\":1,\"createTime\":1700000000}");
        step("reportSDK (create role)");
        PublicationSDK.trackCustomSDK("{\"eventId\":\"level_clear\",\"eventName\":\"Level clear\",\"extra\":\"{\\\"level\\\":3}\"}");
        step("trackCustomSDK");
        PublicationSDK.getClientIPInfo();
        step("getClientIPInfo");
        PublicationSDK.logoutSDK();
        step("logoutSDK");
        PublicationSDK.exitGame();
        step("exitGame asks the player");
        // The player's part: confirm leaving the game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step("the player confirms");
        System.out.println("game screen finishing: " + AppActivity.getInstance().isFinishing());
    }
}
