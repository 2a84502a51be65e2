/*
 * Exercises two platform calls through the PlayerSession base, using its results list and
 * awaitResult: the rating dialog behind showEvaluate and the openMiniProgram call. The evaluate
 * test takes the dialog Robolectric recorded, sets stars and presses a button. The mini program
 * test changes the environment between calls, first by installing a package and then by
 * overwriting a private field, and checks the code after each step.
 */
package com.gs.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.fenletix.supreme.PlayerSession;
import com.fenletix.supreme.SupremeSDK;
import com.gs.sdk.FENLETIX;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The store review and the WeChat mini program, called by the game through the start. */
public class EvaluateAndMiniProgramTest extends PlayerSession {

    /**
     * Searches the view tree depth-first for the first RatingBar. It returns null if there is
     * none, and the caller would then throw on the null.
     */
    private static RatingBar stars(View view) {
        if (view instanceof RatingBar) {
            return (RatingBar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RatingBar found = stars(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private AlertDialog showEvaluate() {
        FENLETIX.getInstance().call("platform", "showEvaluate", new HashMap<>());
        // Idles the main looper so any work the call queued runs before the latest dialog is read.
        ShadowLooper.idleMainLooper();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        return prompt;
    }

    @Test
    public void theStoreReviewEndsInThePlayersRatingOrCancel() throws Exception {
        assertTrue(FENLETIX.getInstance().callBool("platform", "hasEvaluateEnable", null));

        AlertDialog prompt = showEvaluate();
        // After four stars are set, the positive button must report code 0 with 4 in data.rating.
        stars(prompt.getWindow().getDecorView()).setRating(4);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject rated = awaitResult("platform/showEvaluate");
        assertEquals(0, (int) rated.getInteger("code"));
        assertEquals(4, (int) rated.getJSONObject("data").getInteger("rating"));

        // results is cleared so the cancel answer is not confused with the rating answer. Pressing
        // the negative button must give code 1.
        results.clear();
        showEvaluate().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, (int) awaitResult("platform/showEvaluate").getInteger("code"));
    }

    private static void wechatAppId(String appId) throws Exception {
        // Overwrites the private wechat_appid field of the SupremeSDK singleton by reflection; the
        // change lasts for the rest of the process.
        Field field = SupremeSDK.class.getDeclaredField("wechat_appid");
        field.setAccessible(true);
        field.set(SupremeSDK.getInstance(), appId);
    }

    private JSONObject openMiniProgram(Map<String, Object> params) throws Exception {
        // Clears results first, so awaitResult finds this call's answer and not an earlier one.
        results.clear();
        FENLETIX.getInstance().call("platform", "openMiniProgram", params);
        return awaitResult("platform/openMiniProgram");
    }

    @Test
    public void theMiniProgramOpensThroughWeChatAndIsRefusedWithoutWeChatOrAppId() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("userName", "gh_0local0game");
        params.put("path", "pages/index/index");
        // Before the WeChat package is installed, the call fails with 40002.
        assertEquals(40002, (int) openMiniProgram(params).getInteger("code"));

        install("com.tencent.mm");
        JSONObject opened = openMiniProgram(params);
        assertEquals(0, (int) opened.getInteger("code"));
        assertEquals("gh_0local0game", opened.getJSONObject("data").getString("userName"));
        assertEquals("pages/index/index", opened.getJSONObject("data").getString("path"));

        // With the package installed but an empty app id, the answer is 40001.
        wechatAppId("");
        assertEquals(40001, (int) openMiniProgram(params).getInteger("code"));
    }
}
