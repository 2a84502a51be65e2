/*
 * Drives the SDK facade FENLETIX.call with module, method and parameter maps under Robolectric.
 * The tests check what comes back to the game's listener, what loaded plugins record, which
 * activity is started and what the network helper posts to a handler. Before each test the local
 * GameServer starts, a plain Activity comes up, and a listener that appends every answer to
 * RESULTS is registered. The test then waits for platform/init, and closeScreen tears the activity
 * down afterwards. Answers arrive asynchronously, so tests poll with awaitResult, and count idles
 * the main looper to catch any extra answer trailing the first.
 */
package com.gs.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.fenletix.web.BridgeActivity;
import com.alibaba.fastjson.JSONObject;
import com.gs.sdk.plugin.GSAnalytics;
import com.gs.sdk.plugin.GSCrash;
import com.gs.sdk.plugin.GSNetwork;
import com.gs.sdk.plugin.PluginFactory;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import testutil.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SdkDispatchTest {

    /** What the game's listener got: "module/method" and the JSON. */
    private static final List<String[]> RESULTS = new CopyOnWriteArrayList<>();

    /**
     * Created in startSdk and taken down in closeScreen in reverse lifecycle order: pause, stop,
     * then destroy.
     */
    private ActivityController<Activity> screen;

    @After
    public void closeScreen() {
        screen.pause().stop().destroy();
    }

    @Before
    public void startSdk() throws Exception {
        GameServer.start();
        // The Application from the manifest has started the SDK; a screen comes up on top.
        FENLETIX sdk = FENLETIX.getInstance();
        // setup() runs the activity through its create, start and resume steps before init is
        // called.
        screen = Robolectric.buildActivity(Activity.class).setup();
        // RESULTS is static and outlives each test, so it is emptied before init registers the
        // listener that fills it. Without this, an earlier test's platform/init would satisfy the
        // wait below at once.
        RESULTS.clear();
        // The listener joins module and method with a slash, and that key is what result,
        // awaitResult and count look up.
        sdk.init(new HashMap<>(), (module, method, result) -> RESULTS.add(new String[]{module + "/" + method, result}));
        // Waits up to 10000 ms for the init answer; the test that reads platform/init directly
        // relies on this wait.
        TestSupport.await("init", 10000, () -> result("platform/init") != null);
    }

    /**
     * Returns the first stored answer for the key, parsed as JSON, or null when none has arrived
     * yet. Any later duplicates are ignored here; only count sees them.
     */
    private static JSONObject result(String moduleMethod) {
        for (String[] result : RESULTS) {
            if (result[0].equals(moduleMethod)) {
                return JSON.parseObject(result[1]);
            }
        }
        return null;
    }

    /**
     * Polls for up to 10000 ms, then reads the first matching answer.
     */
    private static JSONObject awaitResult(String moduleMethod) throws InterruptedException {
        TestSupport.await(moduleMethod, 10000, () -> result(moduleMethod) != null);
        return result(moduleMethod);
    }

    @Test
    public void initComesBackFromTheUserPluginAsSuccess() {
        assertEquals(0, result("platform/init").getIntValue("code"));
    }

    @Test
    public void aPlatformCallComesBackThroughItsProcessor() throws Exception {
        // An empty parameter map is enough for logout, and its answer must carry code 0.
        FENLETIX.getInstance().call("platform", "logout", new HashMap<>());
        assertEquals(0, awaitResult("platform/logout").getIntValue("code"));
    }

    @Test
    public void toolCallAsksTheServerForTheClientAddress() throws Exception {
        FENLETIX.getInstance().call("tool", "getClientIPInfo", new HashMap<>());
        JSONObject answer = awaitResult("tool/getClientIPInfo");
        assertEquals(0, answer.getIntValue("code"));
        // The server is reached over the loopback address, and the tool call hands that address
        // back as data.ip.
        assertEquals("127.0.0.1", answer.getJSONObject("data").getString("ip"));
    }

    @Test
    public void analyticsAndCrashCallsReachThePluginsListedInSdkPlugins() throws Exception {
        // Two entries name RecordingPlugin, one with type 5 and one with type 7, so the same class
        // is registered under both types. The XML is served as the asset sdk_plugins.xml through
        // TestSupport.withAssets.
        String xml = "<plugins><plugin name=\"com.gs.sdk.RecordingPlugin\" type=\"5\"/>"
                + "<plugin name=\"com.gs.sdk.RecordingPlugin\" type=\"7\"/></plugins>";
        Map<String, byte[]> assets = new HashMap<>();
        assets.put("sdk_plugins.xml", xml.getBytes(StandardCharsets.UTF_8));
        PluginFactory.getInstance().loadPlugins(TestSupport.withAssets(RuntimeEnvironment.getApplication(), assets));
        // Both singletons are initialised after loadPlugins. CALLS is cleared afterwards, so
        // nothing done during init is counted.
        GSAnalytics.getInstance().init();
        GSCrash.getInstance().init();
        RecordingPlugin.CALLS.clear();

        Map<String, Object> track = new HashMap<>();
        track.put("type", "0");
        track.put("event", "level_clear");
        track.put("eventName", "Level clear");
        // extra is a JSON string; its keys end up merged with eventName in the attributes the
        // plugin receives, as the assertions below check.
        track.put("extra", "{\"level\":3}");
        FENLETIX.getInstance().call("analytics", "track", track);
        Map<String, Object> log = new HashMap<>();
        log.put("tag", "game");
        log.put("message", "boss fight");
        FENLETIX.getInstance().call("crash", "crashLog", log);

        // The analytics event must be the very first recorded call. The text after the prefix is
        // the attribute JSON, here eventName "Level clear" and level 3.
        String event = RecordingPlugin.CALLS.get(0);
        assertTrue(event, event.startsWith("event level_clear "));
        JSONObject attributes = JSON.parseObject(event.substring("event level_clear ".length()));
        assertEquals("Level clear", attributes.getString("eventName"));
        assertEquals(3, attributes.getIntValue("level"));
        // The crash log reaches printLog with priority 4 and the tag and message that the game
        // passed.
        assertTrue(RecordingPlugin.CALLS.toString(), RecordingPlugin.CALLS.contains("printLog 4 game boss fight"));
    }

    private static int count(String moduleMethod) throws InterruptedException {
        // Results are posted to the main thread; let any late one arrive before counting.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
        int n = 0;
        for (String[] result : RESULTS) {
            // Only exact key matches count, so "platform/pay" does not match answers for other
            // methods.
            n += result[0].equals(moduleMethod) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aPriceThatIsNotANumberFailsThePayAndNoOrderFollows() throws Exception {
        Map<String, Object> role = new HashMap<>();
        role.put("serverId", "12");
        role.put("serverName", "S12");
        role.put("roleId", "r1");
        role.put("roleName", "Hero");
        role.put("roleLevel", "3");
        role.put("createTime", "0");
        // The role is created first, so the pay call runs with a role already in place.
        FENLETIX.getInstance().call("platform", "createRole", role);
        Map<String, Object> pay = new HashMap<>();
        // "ten" can't be parsed as a number. The answer must have code 3, quote the bad value in
        // its message, and be the only platform/pay answer, so no later order step reports.
        pay.put("price", "ten");
        pay.put("productId", "p1");
        pay.put("productName", "Gems");
        FENLETIX.getInstance().call("platform", "pay", pay);

        JSONObject answer = awaitResult("platform/pay");
        assertEquals(3, answer.getIntValue("code"));
        assertTrue(answer.getString("message"), answer.getString("message").contains("ten"));
        assertEquals(1, count("platform/pay"));
    }

    @Test
    public void aServiceCallIsAnsweredOnce() throws Exception {
        // count waits about 200 ms more after the first answer, so a second answer from the
        // service would be counted.
        FENLETIX.getInstance().call("service", "lastServerInfo", new HashMap<>());
        awaitResult("service/lastServerInfo");
        assertEquals(1, count("service/lastServerInfo"));
    }

    @Test
    public void theWebPageResultReachesTheGameWhenThePageCloses() throws Exception {
        Map<String, Object> web = new HashMap<>();
        // The page URL points at the local server's /help path.
        web.put("url", "http://127.0.0.1:" + GameServer.PORT + "/help");
        web.put("navigationBarType", "1");
        FENLETIX.getInstance().call("web", "openWebView", web);
        // openWebView only starts BridgeActivity here; the game's answer is expected only after
        // that activity is finished and destroyed.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), page.getComponent().getClassName());

        // The started intent is reused so the activity sees the same extras. Finishing it and
        // running its lifecycle to destroy must produce an answer whose data.url echoes the
        // requested URL.
        ActivityController<BridgeActivity> controller = Robolectric.buildActivity(BridgeActivity.class, page).setup();
        controller.get().finish();
        controller.pause().stop().destroy();

        JSONObject answer = awaitResult("web/openWebView");
        assertEquals(0, answer.getIntValue("code"));
        assertEquals(web.get("url"), answer.getJSONObject("data").getString("url"));
    }

    @Test
    public void theWebPageParamsJoinTheQueryOfItsUrl() throws Exception {
        Map<String, Object> web = new HashMap<>();
        web.put("url", "http://127.0.0.1:" + GameServer.PORT + "/help?from=game");
        web.put("navigationBarType", "1");
        // params is a JSON string whose keys are appended to the URL's existing query with &. So
        // "?from=game" gains "&uid=12345&vip=true", and the result is passed as the web_url extra.
        web.put("params", "{\"uid\":12345,\"vip\":true}");
        FENLETIX.getInstance().call("web", "openWebView", web);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(web.get("url") + "&uid=12345&vip=true", page.getStringExtra("web_url"));
    }

    @Test
    public void contentRequestsGoToTheConfiguredHostAndAnErrorStatusFails() throws Exception {
        List<Message> answers = new CopyOnWriteArrayList<>();
        // Each answer is copied with Message.obtain, because the system recycles a Message once
        // handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        };
        Map<String, Object> body = new HashMap<>();
        body.put("appId", "1010001");
        // The host of the given URL is replaced by the configured one; only its path is kept.
        GSNetwork.getInstance().postContentRequest(new HashMap<>(), "http://elsewhere.invalid/ip/geo", body, null, handler);
        // what 0 marks success, and obj holds the server's JSON answer, whose data.ip is the
        // loopback address.
        TestSupport.await("geo answer", 10000, () -> answers.size() == 1);
        assertEquals(0, answers.get(0).what);
        assertEquals("127.0.0.1", JSON.parseObject((String) answers.get(0).obj).getJSONObject("data").getString("ip"));

        // A path the server doesn't have gives an error status, reported with what 1; this wait
        // allows 20000 ms.
        GSNetwork.getInstance().postContentRequest(new HashMap<>(), "http://elsewhere.invalid/no/such/path", body, null, handler);
        TestSupport.await("error answer", 20000, () -> answers.size() == 2);
        assertEquals(1, answers.get(1).what);
    }

    @Test
    public void aCallWithoutAMethodIsRefusedAndTheGameIsTold() {
        // A method of a single space counts as missing. The refusal is reported under the key
        // "tool/" with the FAILED code, and it is read without waiting, so it must arrive before
        // call returns.
        FENLETIX.getInstance().call("tool", " ", new HashMap<>());
        assertEquals(GSWrapperCodeHolder.FAILED, result("tool/").getIntValue("code"));
    }

    @Test
    public void aMethodNoWrapperAnswersLosesItsParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("method", "copyToClipboard");
        // hasSupport reads the method name from the params map: copyToClipboard is supported for
        // tool, and noSuchTool is not.
        assertTrue(com.gs.sdk.wrapper.GSSupport.getInstance().hasSupport("tool", params));
        params.put("method", "noSuchTool");
        assertTrue(!com.gs.sdk.wrapper.GSSupport.getInstance().hasSupport("tool", params));
    }

    private static final class GSWrapperCodeHolder {
        /**
         * Holds the FAILED enum's int code so the assertion compares plain ints.
         */
        static final int FAILED = com.gs.sdk.wrapper.GSWrapperCode.FAILED.code;
    }
}
