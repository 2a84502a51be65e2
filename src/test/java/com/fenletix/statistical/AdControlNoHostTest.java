/*
 * Stores strategy "2" and removes the ad-control domain from the analyticsTalking host params
 * before startup. The fetch then fails at once with "host url is empty" and no request reaches the
 * server. The stored "2" stays, and a custom event is still kept back.
 */
package com.fenletix.statistical;

import static org.junit.Assert.assertEquals;

import com.fenletix.core.util.sp.SpUtils;
import com.fenletix.statistical.net.HostUtil;
import com.fenletix.supreme.PlayerSession;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import testutil.TestSupport;

/** Without the ad-control host in sdk_params.json nothing is fetched and the stored strategy stays. */
public class AdControlNoHostTest extends PlayerSession {

    @Before
    @Override
    public void startGame() throws Exception {
        // An earlier session stored strategy "2".
        SpUtils.getInstance().saveStringWithCommit(RuntimeEnvironment.getApplication(),
                Constants.SP_NAME, Constants.SP_STRATEGY_KEY, "2");
        // This must happen before super.startGame, which is where the fetch is made.
        HostUtil.getInstance().getHostParams("analyticsTalking").remove("analyticsControlDomain");
        super.startGame();
    }

    @Test
    public void theFetchFailsAtOnceAndStrategyTwoStays() throws Exception {
        TestSupport.await("the failed fetch", 10000, () -> ShadowLog.getLogs().stream()
                .anyMatch(log -> log.msg.contains("strategy fetch failed, code=1, msg=host url is empty")));
        // No ad-control request was sent to the server.
        assertEquals(0, out.count("[server] POST /v1/ad/get_data"));
        assertEquals("2", AdControlTest.storedStrategy());
        AdControlTest.trackCustomEventThenAStep(out);
        assertEquals(0, out.count("[analytics] event level_clear"));
    }
}
