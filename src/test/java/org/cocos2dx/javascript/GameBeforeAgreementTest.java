/*
 * Starts the game activity under Robolectric without initialising the SDK, then checks the shared
 * EnvPool: only the package name is set, and the device model and id stay empty. After
 * PublicationSDK.initSDK, the script recorder must see a successful platformLaunchEnd, and the
 * device id and model must then be filled.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenletix.core.util.env.pool.EnvPool;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.ScriptRecorder;
import testutil.TestSupport;

/** Before the game starts the SDK, and so before the privacy agreement, no private data is read. */
@RunWith(RobolectricTestRunner.class)
public class GameBeforeAgreementTest {

    @Test
    public void devicePrivateDataIsReadOnlyAfterTheAgreementStep() throws Exception {
        GameServer.start();
        ScriptRecorder script = ScriptRecorder.start();
        try {
            AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
            EnvPool pool = EnvPool.getInstance();
            assertEquals(game.getPackageName(), pool.getStringEnv("app_package_name", ""));
            // The empty default means the value was never stored, so these checks fail if it was
            // read early.
            assertEquals("", pool.getStringEnv("device_model", ""));
            assertEquals("", pool.getStringEnv("device_id", ""));

            PublicationSDK.initSDK();
            script.await("javaTojs('platformLaunchEnd',{\"code\":0", 10000);
            // device_id may be filled some time after the launch answer, so it is polled for.
            TestSupport.await("device data", 10000, () -> !pool.getStringEnv("device_id", "").isEmpty());
            assertFalse(pool.getStringEnv("device_model", "").isEmpty());
        } finally {
            // Stopped in finally, so the recording ends even when an assertion fails.
            script.stop();
        }
    }
}
