/*
 * Plays a registered minor through the welcome page and sixty reported minutes until the
 * out-of-time page shows. It then tears the game activity down before that page's countdown can
 * end the game. Finally it checks that no later result carries the time-up text.
 */
package com.dranenor.antiaddiction;

import static org.junit.Assert.assertTrue;

import com.fenletix.supreme.PlayerSession;

import org.cocos2dx.javascript.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** A minor's game closed while the offline countdown runs is not ended again when it would have run out. */
public class MinorOfflineCountdownTest extends PlayerSession {

    @Test
    public void aGameClosedDuringTheOfflineCountdownIsNotEndedAgain() throws Exception {
        registerAndPassRealName("m" + UUID.randomUUID().toString().substring(0, 8), "secret123", "110101201301011234");
        tap(MinorPlayTimeTest.antiPage("12周岁以上未满16周岁"), R.id.anti_big_page_button);
        out.await("javaTojs('platformLoginEnd',", 10000);
        for (int minute = 1; minute <= 60; minute++) {
            MinorPlayTimeTest.playMinute(out, minute);
        }
        MinorPlayTimeTest.antiPage("游戏时间已用完");
        game.pause().stop().destroy();
        // Advances the main looper's clock past where the countdown would end; the short sleep
        // lets work on other threads report before the results are checked.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        Thread.sleep(200);
        assertTrue(results.stream().noneMatch(result -> result[1].contains("游戏时间已到")));
    }
}
