/*
 * Checks that GSLib reports its native library as available after init. It then waits up to 15
 * seconds for the recorded POST to the safe server and parses the JSON after the first brace. That
 * JSON must carry event_id 806 and extra_data holding both oaid and deviceIdentifier.
 */
package com.fenletix.plugin.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;

import org.junit.Test;

/** After init, the emulator check runs in the native library and its result reaches the safe server. */
public class SafetyCheckTest extends PlayerSession {

    @Test
    public void theEmulatorCheckIsSentToTheSafeServerAfterInit() throws Exception {
        assertTrue(GSLib.isAvailable());
        String line = out.awaitLine("[server] POST /android/1010001 {", 15000);
        JSONObject event = JSON.parseObject(line.substring(line.indexOf('{')));
        assertEquals("806", event.getString("event_id"));
        JSONObject detection = event.getJSONObject("extra_data");
        // The detection JSON is passed as the assertion message so a failure shows what was sent.
        assertTrue(detection.toJSONString(), detection.containsKey("oaid"));
        assertTrue(detection.toJSONString(), detection.containsKey("deviceIdentifier"));
    }
}
