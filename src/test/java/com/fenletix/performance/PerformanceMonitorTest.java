/*
 * Drives the aegis apm* calls in order: init with bad and good intervals, start, a scene, a
 * realtime callback, a snapshot and ending the scene. Each call goes through the call helper,
 * which drops earlier answers to the same method before waiting for the new one. Realtime pushes
 * come back under the apmRegisterRealtimeCallback key and are found by advancing the main looper
 * in steps.
 */
package com.fenletix.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.gs.sdk.FENLETIX;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The game's performance monitoring: init, a scene, realtime pushes, a snapshot, and the rules it refuses by. */
public class PerformanceMonitorTest extends PlayerSession {

    @After
    public void shutdown() {
        PerformanceManager.getInstance().shutdown();
    }

    private JSONObject call(String method, Map<String, Object> params) throws InterruptedException {
        // Without this removal a repeated call would see its earlier answer; the second
        // apmEndScene would get the first one's 0.
        results.removeIf(r -> r[0].equals("aegis/" + method));
        FENLETIX.getInstance().call("aegis", method, params);
        return awaitResult("aegis/" + method);
    }

    /**
     * Reads the arguments as key, value pairs, so ("sceneId", "battle", "sceneName", "Boss
     * battle") gives two entries; an odd count throws on the missing value.
     */
    private static Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void theGameMonitorsASceneAndGetsRealtimeDataWithinTheRules() throws Exception {
        // A non-numeric interval is refused with 11001 and an interval of 100 with 11005; an fps
        // interval of 1000 is accepted.
        assertEquals(11001, call("apmInit", params("memoryIntervalMs", "abc")).getIntValue("code"));
        assertEquals(11005, call("apmInit", params("memoryIntervalMs", "100")).getIntValue("code"));
        assertEquals(0, call("apmInit", params("fpsIntervalMs", "1000")).getIntValue("code"));
        assertEquals(0, call("apmStart", new HashMap<>()).getIntValue("code"));
        // apmStop right after apmStart is refused with 11002.
        assertEquals(11002, call("apmStop", new HashMap<>()).getIntValue("code"));

        assertEquals(0, call("apmBeginScene", params("sceneId", "battle", "sceneName", "Boss battle")).getIntValue("code"));
        assertEquals(11005, call("apmRegisterRealtimeCallback", params("intervalMs", "100", "fields", "fps")).getIntValue("code"));
        assertEquals(0, call("apmRegisterRealtimeCallback", params("intervalMs", "500", "fields", "fps,memory,sceneId")).getIntValue("code"));
        // Clears earlier answers so only pushes made after this registration are scanned.
        results.clear();
        JSONObject push = null;
        // Runs at most 100 rounds. Each round moves the main looper 100 ms forward and gives other
        // threads 20 ms. The loop ends after the first round that saw a push, keeping the last one
        // seen in that round.
        for (int i = 0; i < 100 && push == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            for (String[] r : results) {
                if (r[0].equals("aegis/apmRegisterRealtimeCallback")) {
                    push = JSONObject.parseObject(r[1]);
                }
            }
        }
        // The push carries the sceneId set by apmBeginScene.
        assertEquals("battle", push.getJSONObject("data").getString("sceneId"));
        assertTrue(push.getJSONObject("data").containsKey("fps"));

        JSONObject snapshot = call("apmGetSnapshot", new HashMap<>());
        assertEquals(0, snapshot.getIntValue("code"));
        assertEquals(0, call("apmEndScene", params("sceneId", "battle")).getIntValue("code"));
        // Ending the same scene a second time is refused with 11001.
        assertEquals(11001, call("apmEndScene", params("sceneId", "battle")).getIntValue("code"));
    }
}
