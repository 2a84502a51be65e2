package com.fenletix.plugin.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;

import org.junit.Test;

/**
 * A device without libgame: the failed load, reported before any plugin is up, reaches the
 * user-behaviour plugin once init has loaded it. `mvn test` runs this class in a JVM of its own
 * with no java.library.path (the pom's without-libgame profile).
 */
public class WithoutLibgameTest extends PlayerSession {

    @Test
    public void theFailedLoadReachesTheUserBehaviourServiceOnce() throws Exception {
        assertFalse(GSLib.isAvailable());
        String line = out.awaitLine("[action] channelEvent safe gs_safe_native_load_failed {", 10000);
        JSONObject data = JSON.parseObject(line.substring(line.indexOf('{'))).getJSONObject("$event_info").getJSONObject("data");
        assertEquals("game", data.getString("lib_name"));
        assertEquals("UnsatisfiedLinkError", data.getString("error_type"));
        assertEquals(Build.VERSION.SDK_INT, data.getIntValue("sdk_int"));
        assertEquals(String.join(",", Build.SUPPORTED_ABIS), data.getString("supported_abis"));
        assertEquals(1, out.count("[action] channelEvent safe gs_safe_native_load_failed"));
    }
}
