/*
 * Stores strategy "2" as an earlier session would and has the server hold no strategy for this
 * app, then starts the game. The fetch is still sent, is refused, and is logged as failed. The
 * stored "2" stays, and a custom event is still kept back.
 */
package com.fenletix.statistical;

import static org.junit.Assert.assertEquals;

import com.fenletix.core.util.pack.PackUtils;
import com.fenletix.core.util.sp.SpUtils;
import com.fenletix.supreme.PlayerSession;

import gameserver.GameServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testutil.TestSupport;

/** A fetch the server refuses keeps the strategy stored before. */
public class AdControlFailedFetchTest extends PlayerSession {

    @Before
    @Override
    public void startGame() throws Exception {
        // An earlier session stored strategy "2"; the server now holds none for this app.
        SpUtils.getInstance().saveStringWithCommit(RuntimeEnvironment.getApplication(),
                Constants.SP_NAME, Constants.SP_STRATEGY_KEY, "2");
        // A null strategy makes the server answer with code 1 and "no strategy for app", the text
        // the log is matched against below.
        GameServer.holdAdStrategy(PackUtils.getInstance().getCommonAppId(), null);
        super.startGame();
    }

    @Test
    public void aRefusedFetchKeepsStrategyTwo() throws Exception {
        out.awaitLine("[server] POST /v1/ad/get_data {", 10000);
        TestSupport.await("the failed fetch", 10000, () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("strategy fetch failed, code=1, msg=no strategy for app")));
        // The refusal does not overwrite the value stored before startup.
        assertEquals("2", AdControlTest.storedStrategy());
        AdControlTest.trackCustomEventThenAStep(out);
        // The level_clear custom event never reaches analytics, which strategy "2" causes.
        assertEquals(0, out.count("[analytics] event level_clear"));
    }
}
