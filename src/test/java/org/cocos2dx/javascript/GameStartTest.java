package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.sp.SpUtils;
import com.gs.sdk.SplashActivity;
import com.gs.sdk.plugin.GSUser;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import testutil.ScriptRecorder;
import testutil.TestSupport;

/** The game's jobs through the start: the Application, the launcher, AppActivity, PublicationSDK. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    /**
     * Holds System.out for one test only; each launch makes a new one, so line counts and awaits
     * never see an earlier test's output.
     */
    private ScriptRecorder script;
    private AppActivity game;

    @Before
    public void launch() throws Exception {
        GameServer.start();
        // Recording starts before the launch so lines printed during the start are caught too.
        script = ScriptRecorder.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // Idling 2100 ms of looper time lets the splash's delayed work run. After it, the next
        // started activity must be AppActivity and the splash must be finishing.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
        // The game's script starts the SDK first; its listener hands results to the script.
        PublicationSDK.initSDK();
        // Runs what initSDK posted to the main looper before any test body begins.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopRecording() {
        script.stop();
    }

    @Test
    public void initEndsInLaunchEndAndASecondInitIsAnsweredAtOnce() throws Exception {
        // The first init of this process ended in the full result, a later one in 0 at once.
        assertTrue(script.await("javaTojs('platformLaunchEnd',", 10000).matches(".*'platformLaunchEnd',(0|\\{\"code\":0,.*)\\)"));
        // Counting first makes the check hold however the first init ended. For example, if before
        // is 1, the second initSDK must raise it to 2 without any looper idling, so the 0 answer
        // comes back synchronously.
        int before = script.count("[js] javaTojs('platformLaunchEnd',0)");
        PublicationSDK.initSDK();
        assertEquals(before + 1, script.count("[js] javaTojs('platformLaunchEnd',0)"));
    }

    @Test
    public void logoutEndsInOnExitGame() throws Exception {
        // Waiting for platformLaunchEnd makes sure init has finished before logout starts, so the
        // onExitGame that follows comes from the logout.
        script.await("javaTojs('platformLaunchEnd',", 10000);
        PublicationSDK.logoutSDK();
        script.await("onExitGame()", 10000);
    }

    @Test
    public void exitGameAsksThePlayerAndEndsInAppActivityExit() throws Exception {
        script.await("javaTojs('platformLaunchEnd',", 10000);
        PublicationSDK.exitGame();
        TestSupport.await("exit question", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();

        // Declining the question dismisses it and leaves AppActivity running.
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!game.isFinishing());

        PublicationSDK.exitGame();
        // Comparing against the first dialog means this wait passes only once a new question is
        // shown, not the dismissed one.
        TestSupport.await("exit question again", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != question
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes AppActivity and kills the process. ShadowProcess only records the
        // kill, so the test can still assert it.
        TestSupport.await("the game closing", 5000, game::isFinishing);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theGameScreenKeepsItsSplashUntilTheScriptHidesIt() {
        // The splash image is part of the game screen from creation and is removed only by
        // hideSplash.
        assertNotNull(game.findViewById(R.id.fenletix_splash_img));
        PublicationSDK.hideSplash();
        ShadowLooper.idleMainLooper();
        assertNull(game.findViewById(R.id.fenletix_splash_img));
    }

    @Test
    public void aRoleReportIsKeptForPayAndABadOneIsRefused() {
        PublicationSDK.reportSDK("{\"eventType\":2,\"roleId\":\"r7\",\"roleName\":\"Hero\",\"serverId\":12,"
                + "\"serverName\":\"S12\",\"roleLevel\":5,\"createTime\":1700000000}");
        ShadowLooper.idleMainLooper();
        assertEquals("r7", GSUser.getInstance().getRoleParams().getRoleID());
        // The server id and name are also stored in the "airisdk_shared" preferences and read back
        // as strings, so serverId 12 comes back as "12".
        assertEquals("12", SpUtils.getInstance().getString(game, "airisdk_shared", "srv_id", ""));
        assertEquals("S12", SpUtils.getInstance().getString(game, "airisdk_shared", "name", ""));

        // A report with eventType 3 and only a roleId throws, and the role kept from the earlier
        // report stays r7.
        assertThrows(RuntimeException.class, () -> PublicationSDK.reportSDK("{\"eventType\":3,\"roleId\":\"r8\"}"));
        ShadowLooper.idleMainLooper();
        assertEquals("r7", GSUser.getInstance().getRoleParams().getRoleID());
    }

    @Test
    public void trackingDeviceAndChannelInfoDescribeThisGame() {
        // Each info call returns a JSON string, parsed here with fastjson. Numbers are compared as
        // strings through getString.
        JSONObject tracking = JSON.parseObject(PublicationSDK.getTrackingInfo());
        assertEquals("11", tracking.getString("channel"));
        assertEquals(game.getPackageName(), tracking.getString("app_package_name"));

        JSONObject device = JSON.parseObject(PublicationSDK.getDeviceInfo());
        assertEquals(game.getPackageName(), device.getString("appPackageName"));
        assertEquals("android", device.getString("os_type"));

        JSONObject channel = JSON.parseObject(PublicationSDK.getChannelInfo());
        assertEquals("1001", channel.getString("appId"));
        assertEquals("1", channel.getString("channelType"));
        assertEquals("1", PublicationSDK.getChannelIdType());
    }

    @Test
    public void theClientAddressComesFromTheServerToTheScript() throws Exception {
        PublicationSDK.getClientIPInfo();
        String line = script.await("javaTojs('platformGetClientIPInfo'", 10000);
        assertTrue(line, line.contains("127.0.0.1"));
    }

    @Test
    public void clipboardBrightnessAndSafeInsetsAreSet() {
        PublicationSDK.copyToClipboard("gift-code-42");
        // The requested value 1.5 is above the window's range; the next assertion expects
        // screenBrightness to read 1.0.
        PublicationSDK.setScreenLight("{\"value\":\"1.5\"}");
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1.0f, game.getWindow().getAttributes().screenBrightness, 0.0001f);
        JSONObject insets = JSON.parseObject(PublicationSDK.getSafeInset());
        // The top safe inset is expected to be 0 on this test screen.
        assertEquals(0, insets.getIntValue("top"));
    }

    @Test
    public void aScreenshotIsSavedAndItsPathGoesToTheScript() throws Exception {
        PublicationSDK.screenShots();
        String line = script.await("javaTojs('platformScreenShots'", 10000);
        assertTrue(line, line.contains("imagePath"));
    }

    @Test
    public void restartOpensTheLauncherAgainInANewProcess() {
        // Restarting starts SplashActivity again, finishes the game screen and kills the process,
        // so the game starts over from the launcher.
        PublicationSDK.restartGame();
        Intent relaunch = shadowOf(game).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
