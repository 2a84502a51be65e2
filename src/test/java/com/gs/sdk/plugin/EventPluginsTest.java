/*
 * Checks that game calls made through the PublicationSDK entry points reach the analytics, crash
 * and action services. It does this by waiting for the lines those services print to the captured
 * output in out. Before the inherited startGame runs, the app's package info gets a fixed signing
 * certificate, and the local server is told to hold strategy "1" for this app id. This lets the
 * signature and custom events be checked against known values. Each test then fires calls and
 * waits up to 10000 ms for the expected line, parsing its JSON tail where there is one.
 */
package com.gs.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import gameserver.GameServer;

import org.cocos2dx.javascript.PublicationSDK;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import testutil.TestSupport;

/**
 * The game's event calls, from the start, reach the analytics, crash and user-behaviour stand-ins
 * with the values the SDK computed; the server holds strategy "1" for this app, which lets custom
 * events through to the media plugins.
 */
public class EventPluginsTest extends PlayerSession {

    /** The certificate this app is signed with here. */
    private static final byte[] CERT = "a test signing certificate".getBytes();

    @Before
    @Override
    public void startGame() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The signature is set before startGame, so it is already in place when the SDK starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(CERT)};
        // Given to the server before startGame, so the strategy is held for any request made while
        // the game starts.
        GameServer.holdAdStrategy(PackUtils.getInstance().getCommonAppId(), "1");
        super.startGame();
    }

    /** The JSON that a printed line ends with. */
    private JSONObject printed(String prefix) throws InterruptedException {
        // The JSON is taken from the first '{' of the line to its end; each prefix passed here
        // ends with that brace.
        String line = out.awaitLine(prefix, 10000);
        return JSON.parseObject(line.substring(line.indexOf('{')));
    }

    private static String md5(byte[] bytes) throws Exception {
        // Formats the digest as 32 lowercase hex digits, zero-padded at the front, the form
        // apk_keystore and m are compared with.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    @Test
    public void trackCallsReachTheAnalyticsServiceOnceStrategyOneIsStored() throws Exception {
        // Waits until the value "1" is stored in shared preferences under the names shown, and
        // only then makes the track calls.
        TestSupport.await("the stored strategy", 10000, () -> "1".equals(SpUtils.getInstance().getString(
                FENLETIX.getInstance().getContext(), "StatisticalAnalyticsContral_Name", "StatisticalAnalyticsContral_Strategy_Type", "")));
        // extra arrives as a JSON string inside the JSON, and its level 3 is printed back as the
        // string "3".
        PublicationSDK.trackCustomSDK("{\"eventId\":\"level_clear\",\"eventName\":\"Level clear\",\"extra\":\"{\\\"level\\\":3}\"}");
        PublicationSDK.trackEventSDK("{\"stepId\":\"s1\",\"stepName\":\"Tutorial\"}");
        // The guide step is passed on as an event named PreGameInvite with step_id and step_name,
        // while the plain event step goes to preEvent.
        PublicationSDK.trackGuideSDK("{\"stepId\":\"g1\",\"stepName\":\"Guide\"}");

        JSONObject custom = printed("[analytics] event level_clear {");
        assertEquals("Level clear", custom.getString("eventName"));
        assertEquals("3", custom.getString("level"));
        out.awaitLine("[analytics] preEvent s1", 10000);
        JSONObject guide = printed("[analytics] event PreGameInvite {");
        assertEquals("g1", guide.getString("step_id"));
        assertEquals("Guide", guide.getString("step_name"));
    }

    @Test
    public void theRoleReportReachesTheAnalyticsService() throws Exception {
        String role = "\"roleId\":\"r7\",\"roleName\":\"Hero\",\"serverId\":12,\"serverName\":\"S12\",\"createTime\":1700000000}";
        // Going by the lines awaited, event types 2, 3 and 4 lead to create, an enterGame event
        // with empty attributes, and levelUp with the new level 6.
        PublicationSDK.reportSDK("{\"eventType\":2,\"roleLevel\":1," + role);
        PublicationSDK.reportSDK("{\"eventType\":3,\"roleLevel\":5," + role);
        PublicationSDK.reportSDK("{\"eventType\":4,\"roleLevel\":6," + role);
        out.awaitLine("[analytics] create", 10000);
        out.awaitLine("[analytics] event enterGame {}", 10000);
        out.awaitLine("[analytics] levelUp 6", 10000);
    }

    @Test
    public void theCrashCallsReachTheCrashService() throws Exception {
        PublicationSDK.crashLog("{\"tag\":\"game\",\"message\":\"boss fight\"}");
        PublicationSDK.reportException("{\"type\":\"TypeError\",\"markId\":\"m1\",\"stackTrace\":\"at boss.js:3\"}");
        PublicationSDK.setUserId("u42");
        PublicationSDK.setVersion("1.2.3");
        // Priorities are android.util.Log's: INFO for a log line, ERROR for an exception.
        out.awaitLine("[crash] printLog 4 game boss fight", 10000);
        // The exception line carries severity 6, then type, markId and stack trace.
        out.awaitLine("[crash] reportException 6 TypeError m1 at boss.js:3", 10000);
        out.awaitLine("[crash] setUserId u42", 10000);
        out.awaitLine("[crash] setAppVersion 1.2.3", 10000);
    }

    @Test
    public void afterInitTheSignatureEventsCarryTheAppsCertificate() throws Exception {
        String certMd5 = md5(CERT);
        // apk_keystore is the MD5 of the certificate bytes, and is_same is "1" even though
        // config_keystore is empty.
        JSONObject check = printed("[action] channelEvent safe event_sf_sg_vf {").getJSONObject("$data");
        assertEquals(certMd5, check.getString("apk_keystore"));
        // sdk_config.properties names no certificate to compare with.
        assertEquals("", check.getString("config_keystore"));
        assertEquals("1", check.getString("is_same"));

        JSONObject sign = printed("[action] channelEvent safe event_sf_sg_get {").getJSONObject("$data");
        assertEquals(certMd5, sign.getString("m"));
        // s is the uppercase MD5 of the certificate's hex char string, while m is the lowercase
        // MD5 of its raw bytes.
        assertEquals(md5(new Signature(CERT).toCharsString().getBytes()).toUpperCase(), sign.getString("s"));
    }

    @Test
    public void aLoginReachesTheAnalyticsAndActionServices() throws Exception {
        // A random eight-character suffix gives a fresh player name on each run.
        registerAndLogIn("p" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101199003071234");
        JSONObject login = printed("[analytics] login {");
        // sdk_login carries the name of the current channel.
        assertEquals(FENLETIX.getInstance().getCurrChannel(), login.getString("sdk_login"));
        assertEquals("0", printed("[action] channelEvent account event_login_gsapi {").getString("$event_status"));
        // The login SDK's own events, handed on by SupremeSDK.
        assertEquals("0", printed("[action] channelEvent account event_regist_request_end {").getString("$event_status"));
    }
}
