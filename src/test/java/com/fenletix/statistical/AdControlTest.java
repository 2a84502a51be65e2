/*
 * Adds ToutiaoStatSDK as a media analytics plugin and has the server hold strategy "2" for this
 * app before startup. The test checks the fetch request's fields and waits for "2" to be stored. A
 * custom event is then sent, followed by a step event. The two static helpers are shared with the
 * failed-fetch and no-host tests, which use the same stored key and event pair.
 */
package com.fenletix.statistical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.RecordingPlugin;
import com.gs.sdk.plugin.PluginFactory;

import gameserver.GameServer;

import org.cocos2dx.javascript.PublicationSDK;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import testutil.TestSupport;

/**
 * After init the ad-control strategy is fetched for this app and its media plugins; strategy "2"
 * keeps custom events from them.
 */
public class AdControlTest extends PlayerSession {

    @Before
    @Override
    public void startGame() throws Exception {
        // The game also carries a media's analytics plugin.
        String plugins = "<plugins><plugin name=\"" + ToutiaoStatSDK.class.getName() + "\" type=\"5\"/></plugins>";
        // The plugin list is read from an sdk_plugins.xml overlaid on the app's assets, so it must
        // be loaded before startup's init.
        PluginFactory.getInstance().loadPlugins(TestSupport.withAssets(RuntimeEnvironment.getApplication(),
                Collections.singletonMap("sdk_plugins.xml", plugins.getBytes(StandardCharsets.UTF_8))));
        // The server answers this app id with strategy "2".
        GameServer.holdAdStrategy(PackUtils.getInstance().getCommonAppId(), "2");
        super.startGame();
    }

    /** The strategy GSAnalytics reads. */
    static String storedStrategy() {
        // Reads the same preference key the other ad-control tests seed; it returns "" when
        // nothing is stored.
        return SpUtils.getInstance().getString(FENLETIX.getInstance().getContext(),
                Constants.SP_NAME, Constants.SP_STRATEGY_KEY, "");
    }

    /** Sends a custom event, then a step event, which no strategy holds back. */
    static void trackCustomEventThenAStep(testutil.ScriptRecorder out) throws InterruptedException {
        // The step event is awaited as the point after which the custom event's absence is
        // checked.
        PublicationSDK.trackCustomSDK("{\"eventId\":\"level_clear\",\"eventName\":\"Level clear\",\"extra\":\"\"}");
        PublicationSDK.trackEventSDK("{\"stepId\":\"s1\",\"stepName\":\"Tutorial\"}");
        out.awaitLine("[analytics] preEvent s1", 10000);
    }

    @Test
    public void strategyTwoFetchedWithTheBaseParamsKeepsCustomEventsFromTheMediaPlugins() throws Exception {
        String line = out.awaitLine("[server] POST /v1/ad/get_data {", 10000);
        JSONObject request = JSON.parseObject(line.substring(line.indexOf('{')));
        assertEquals(PackUtils.getInstance().getCommonAppId(), request.getString("app_id"));
        assertEquals(PackUtils.getInstance().getChannelId(), request.getString("channel_id"));
        assertEquals("ANDROID", request.getString("app_package_type"));
        // "10001" is the media named for the ToutiaoStatSDK plugin loaded in startGame.
        assertEquals("10001", request.getString("media_names"));
        // link_id must be 32 lowercase hex characters, an underscore, then digits; sign must be 32
        // characters long.
        assertTrue(request.toJSONString(), request.getString("link_id").matches("[0-9a-f]{32}_\\d+"));
        assertEquals(32, request.getString("sign").length());
        // The store may lag the request, so the test polls for it.
        TestSupport.await("the stored strategy", 10000, () -> "2".equals(storedStrategy()));

        trackCustomEventThenAStep(out);
        assertEquals(0, out.count("[analytics] event level_clear"));
        // The media plugin received the step but nothing for level_clear.
        assertTrue(RecordingPlugin.CALLS.contains("preEvent s1"));
        assertFalse(RecordingPlugin.CALLS.toString(), RecordingPlugin.CALLS.toString().contains("level_clear"));
    }
}
