/*
 * Covers the PublicationSDK and FENLETIX.call paths for tool, crash, ad, share, help-center, push
 * and area-server calls, using the inherited PlayerSession state. Module answers are read through
 * results and awaitResult, and lines the script or services print are read through out. Script
 * callbacks are checked by parsing the text of their javaTojs line. Robolectric shadows supply
 * network callbacks, the package installer, dialogs and notifications, so each test drives the SDK
 * and then inspects the system state it left. Several tests clear results or out.lines between
 * steps, so the second wait sees only the new answer.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.env.utils.EnvUtils;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.RecordingPlugin;
import com.gs.sdk.plugin.GSCrash;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testutil.TestSupport;

/**
 * The game's tool, crash, ad, share, help-center, push and area-server calls, from the start with
 * the plugin stand-ins that sdk_plugins.xml lists.
 */
public class GameCallsTest extends PlayerSession {

    /** The argument the script got with a quoted-string callback, parsed. */
    private static JSONObject quoted(String line, String callback) {
        // The line has the form javaTojs('name',"...") with the JSON passed as a quoted string.
        // The prefix and the closing parenthesis are cut off, JSON.parse unquotes the string, and
        // that string is parsed again as an object.
        String prefix = "javaTojs('" + callback + "',";
        return JSON.parseObject((String) JSON.parse(line.substring(prefix.length(), line.length() - 1)));
    }

    @Test
    public void deviceInfoAsyncComesToTheScriptWithTheDevicesValues() throws Exception {
        PublicationSDK.getDeviceInfoAsync("onDeviceInfo");
        // The env refresh waits for the system to report the network, as a device's does; the
        // network is reported to each callback registered until the answer comes.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        TestSupport.await("platformGetDeviceInfoAsync", 10000, () -> {
            // Iterates over a copy, so the registered list can change while the callbacks run;
            // each polling round reports the active network to every callback still registered.
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                callback.onAvailable(connectivity.getActiveNetwork());
            }
            // The wait ends once the script has received the answer line.
            return out.count("[js] javaTojs('platformGetDeviceInfoAsync',") > 0;
        });
        JSONObject answer = quoted(out.await("javaTojs('platformGetDeviceInfoAsync',", 10000), "platformGetDeviceInfoAsync");
        assertEquals(0, answer.getIntValue("code"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), answer.getJSONObject("data").getString("appPackageName"));
        // info echoes the argument that was passed to getDeviceInfoAsync.
        assertEquals("onDeviceInfo", answer.getJSONObject("data").getString("info"));
        // net_type is filled by the refresh that the call waits for.
        assertFalse(answer.getJSONObject("data").getString("net_type").isEmpty());
        assertEquals(EnvUtils.getInstance().getStringFromEnv("net_type", null), answer.getJSONObject("data").getString("net_type"));
    }

    @Test
    public void deviceInfoAsyncAnswersOnADeviceWithoutNetwork() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Even with no active default network the call still answers, with code 0 and net_type
        // "Unknown".
        shadowOf(connectivity).setDefaultNetworkActive(false);
        // Drops the env values an earlier call in this process may have cached, so the call refreshes them.
        EnvUtils.getInstance().cleanup();
        PublicationSDK.getDeviceInfoAsync("offline");
        JSONObject answer = quoted(out.await("javaTojs('platformGetDeviceInfoAsync',", 10000), "platformGetDeviceInfoAsync");
        assertEquals(0, answer.getIntValue("code"));
        assertEquals("Unknown", answer.getJSONObject("data").getString("net_type"));
    }

    @Test
    public void installAppHandsAnExistingApkToTheInstallerAndAMissingOneFails() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        // A few bytes are enough, since only the file's existence matters here.
        Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        PublicationSDK.installApp(apk.getAbsolutePath());
        JSONObject handed = awaitResult("tool/installApp");
        assertEquals(0, handed.getIntValue("code"));
        // Handing the file on opens exactly one installer session.
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager().getPackageInstaller().getAllSessions().size());

        results.clear();
        PublicationSDK.installApp(apk.getAbsolutePath() + ".missing");
        // A path that doesn't exist gives code 73.
        assertEquals(73, awaitResult("tool/installApp").getIntValue("code"));
    }

    @Test
    public void isJailBreakFollowsTheEnvsRootFlag() throws Exception {
        // The flag comes from the env collection that init starts; set it once that has.
        TestSupport.await("env root flag", 10000, () -> EnvUtils.getInstance().getStringFromEnv("root", null) != null);
        // isJailBreak follows the current root value, so switching it between "1" and "0" switches
        // the answer.
        EnvUtils.getInstance().setEnvInfo("root", "1");
        assertTrue(PublicationSDK.isJailBreak());
        EnvUtils.getInstance().setEnvInfo("root", "0");
        assertFalse(PublicationSDK.isJailBreak());
    }

    @Test
    public void crashTagAndCustomKeyReachTheCrashPlugins() {
        // Registers RecordingPlugin under type 7 and initialises GSCrash again so it takes the
        // plugin. CALLS is cleared afterwards, so only the two calls below are checked.
        FENLETIX.getInstance().getCommonFactory().addPlugin(7, RecordingPlugin.class);
        GSCrash.getInstance().init();
        RecordingPlugin.CALLS.clear();
        PublicationSDK.setTag("boss-fight");
        // The key and value of the custom-key JSON become addValue's two arguments.
        PublicationSDK.setCustomKey("{\"key\":\"level\",\"value\":\"3\"}");
        // Idles the main looper so any work queued there runs before CALLS is read.
        ShadowLooper.idleMainLooper();
        assertTrue(RecordingPlugin.CALLS.toString(), RecordingPlugin.CALLS.contains("setTag boss-fight"));
        assertTrue(RecordingPlugin.CALLS.toString(), RecordingPlugin.CALLS.contains("addValue level 3"));
    }

    @Test
    public void aLoadedAdPlaysWithTheRewardAndAnEmptyPlacementFails() throws Exception {
        // No ad is loaded at the start. preLoadAd makes hasAd true, and a successful show uses the
        // ad up, so hasAd is false again.
        assertFalse(PublicationSDK.hasAd());
        PublicationSDK.preLoadAd("reward_1");
        assertEquals(0, awaitResult("ad/preLoad").getIntValue("code"));
        assertTrue(PublicationSDK.hasAd());

        PublicationSDK.showAd("{\"adPlacementId\":\"reward_1\",\"adScene\":\"shop\",\"adReward\":\"50 gems\",\"adSid\":\"s1\"}");
        // The played ad reports code 0 as a bare number rather than a quoted string, so the whole
        // line is compared.
        assertEquals("javaTojs('platformPlayAdCallBack',0)", out.await("javaTojs('platformPlayAdCallBack',", 10000));
        out.awaitLine("[ad] rewarded video reward_1 played, scene shop, reward 50 gems", 1000);
        assertFalse(PublicationSDK.hasAd());

        // Without adPlacementId the show fails with 91.
        PublicationSDK.showAd("{\"adScene\":\"shop\"}");
        out.await("javaTojs('platformPlayAdCallBack',91)", 10000);
    }

    @Test
    public void aShareIsDoneAndEmptyContentIsRefused() throws Exception {
        // The share types come back as a JSON array string, compared exactly.
        assertEquals("[\"text\",\"link\",\"image\"]", PublicationSDK.getShareTypeList());
        PublicationSDK.share("{\"type\":\"link\",\"title\":\"Join me\",\"url\":\"http://127.0.0.1:17480/invite\"}");
        JSONObject shared = quoted(out.await("javaTojs('platformShareCallBack',", 10000), "platformShareCallBack");
        assertEquals(0, shared.getIntValue("code"));
        out.awaitLine("[share] link: ", 1000);

        // out.lines is cleared so the next wait finds the refusal and not the earlier success
        // line.
        out.lines.clear();
        // Content made of only a space is refused with code 1.
        PublicationSDK.share("{\"type\":\"text\",\"content\":\" \"}");
        JSONObject refused = quoted(out.await("javaTojs('platformShareCallBack',", 10000), "platformShareCallBack");
        assertEquals(1, refused.getIntValue("code"));
    }

    @Test
    public void theHelpCenterShowsWhatTheGamePassed() throws Exception {
        assertTrue(PublicationSDK.hasHelpCenter());
        PublicationSDK.openHelpCenter("{\"orderId\":\"o-77\"}");
        // The dialog can appear after a delay, so the latest dialog is polled until it exists and
        // is showing.
        TestSupport.await("help page", 5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        // The orderId the game passed must appear in the dialog's message text.
        TextView message = page.findViewById(android.R.id.message);
        assertTrue(message.getText().toString(), message.getText().toString().contains("o-77"));
    }

    @Test
    public void aLocalNotificationIsPostedAndCancelledAndRegistrationGivesAToken() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, Object> notification = new HashMap<>();
        notification.put("title", "Energy full");
        notification.put("content", "Come back and play");
        // After the call, the notification manager must hold one notification with the given
        // title; cancelLocalNotification with no params then removes it.
        FENLETIX.getInstance().call("push", "sendLocalNotification", notification);
        assertEquals(0, awaitResult("push/sendLocalNotification").getIntValue("code"));
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Energy full", shadowOf(shown.get(0)).getContentTitle().toString());

        FENLETIX.getInstance().call("push", "cancelLocalNotification", new HashMap<>());
        assertEquals(0, awaitResult("push/cancelLocalNotification").getIntValue("code"));
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        FENLETIX.getInstance().call("push", "registerApns", new HashMap<>());
        JSONObject registered = awaitResult("push/registerApns");
        assertEquals(0, registered.getIntValue("code"));
        // The token must be exactly 64 lowercase hex characters.
        assertTrue(registered.toJSONString(), registered.getJSONObject("data").getString("token").matches("[0-9a-f]{64}"));
    }

    @Test
    public void eachAreaServerCallIsAnsweredFromTheServerAndTheRoleReport() throws Exception {
        FENLETIX.getInstance().call("service", "lastServerInfo", new HashMap<>());
        // Before any role is reported, lastServerInfo answers with 89. results is cleared so the
        // later wait finds the new answer.
        assertEquals(89, awaitResult("service/lastServerInfo").getIntValue("code"));
        results.clear();

        PublicationSDK.reportSDK("{\"eventType\":2,\"roleId\":\"r7\",\"roleName\":\"Hero\",\"serverId\":12,"
                + "\"serverName\":\"S12\",\"roleLevel\":5,\"createTime\":1700000000}");
        // Idles the main looper so the role report is handled before the service calls below.
        ShadowLooper.idleMainLooper();
        Map<String, Object> page = new HashMap<>();
        page.put("groupId", "1");
        page.put("page", "2");
        // Page 2 with a page size of 1 returns one server, S12, while total still counts both
        // servers.
        page.put("pageSize", "1");
        FENLETIX.getInstance().call("service", "serverList", page);
        // The four calls are fired without waiting; each answer is awaited below by its own key,
        // so the order of arrival doesn't matter.
        for (String method : new String[]{"areaIDList", "recommendServerList", "defaultServer", "lastServerInfo"}) {
            FENLETIX.getInstance().call("service", method, new HashMap<>());
        }

        assertEquals(2, awaitResult("service/areaIDList").getJSONObject("data").getJSONArray("areas").size());
        JSONObject servers = awaitResult("service/serverList").getJSONObject("data");
        assertEquals(2, servers.getIntValue("total"));
        assertEquals("S12", servers.getJSONArray("servers").getJSONObject(0).getString("serverName"));
        assertEquals(2, awaitResult("service/recommendServerList").getJSONObject("data").getJSONArray("servers").size());
        assertEquals("S21", awaitResult("service/defaultServer").getJSONObject("data").getString("serverName"));
        JSONObject last = awaitResult("service/lastServerInfo");
        assertEquals(0, last.getIntValue("code"));
        // lastServerInfo now succeeds and names server 12, taken from the role report.
        assertEquals("12", last.getJSONObject("data").getString("serverId"));
    }
}
