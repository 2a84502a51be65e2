package com.fenletix.supreme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenletix.supremesdk.manager.DialogManager;
import com.gs.sdk.FENLETIX;
import com.gs.sdk.SplashActivity;

import gameserver.GameServer;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PublicationSDK;
import org.cocos2dx.javascript.R;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import testutil.ScriptRecorder;
import testutil.TestSupport;

/**
 * A player's session: the game started through its launcher, with the SDK inited by the game's
 * script; helpers to act in the login SDK's dialogs as the player. Each test class runs in its own
 * process, as a player's session does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerSession {

    protected ScriptRecorder out;
    /** What the SDK reported to the game: "module/method" and the JSON. */
    protected final List<String[]> results = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        GameServer.start();
        out = ScriptRecorder.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        Robolectric.buildActivity(AppActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        PublicationSDK.initSDK();
        out.await("javaTojs('platformLaunchEnd',", 10000);
        FENLETIX.getInstance().addGSListener((module, method, result) -> results.add(new String[]{module + "/" + method, result}));
    }

    @After
    public void stop() {
        out.stop();
    }

    protected static Dialog loginDialog() throws InterruptedException {
        TestSupport.await("login dialog", 5000, () -> DialogManager.getInstance().getSupremeLoginDialog() != null
                && DialogManager.getInstance().getSupremeLoginDialog().isShowing());
        return DialogManager.getInstance().getSupremeLoginDialog();
    }

    /** The view with this id in the dialog, once it is there. */
    protected static View view(Dialog dialog, int id) throws InterruptedException {
        TestSupport.await("view " + id, 5000, () -> dialog.findViewById(id) != null);
        return dialog.findViewById(id);
    }

    protected static void type(Dialog dialog, int id, String text) throws InterruptedException {
        ((EditText) view(dialog, id)).setText(text);
    }

    /** A tap, and the moment the player takes before the next one. */
    protected static void tap(Dialog dialog, int id) throws InterruptedException {
        view(dialog, id).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Thread.sleep(150);
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected JSONObject awaitResult(String moduleMethod) throws InterruptedException {
        String[][] found = new String[1][];
        TestSupport.await(moduleMethod, 15000, () -> {
            for (String[] result : results) {
                if (result[0].equals(moduleMethod)) {
                    found[0] = result;
                    return true;
                }
            }
            return false;
        });
        return JSON.parseObject(found[0][1]);
    }

    /** Registers a new account, passes the real-name check and waits for the game's login. */
    protected JSONObject registerAndLogIn(String account, String password, String idNumber) throws Exception {
        registerAndPassRealName(account, password, idNumber);
        String line = out.await("javaTojs('platformLoginEnd',", 15000);
        return JSON.parseObject(line.substring("javaTojs('platformLoginEnd',".length(), line.length() - 1));
    }

    /** Registers a new account in the login dialog and passes the real-name check. */
    protected void registerAndPassRealName(String account, String password, String idNumber) throws Exception {
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_account_login_resister_textview);
        type(dialog, R.id.supreme_register_account_edittext, account);
        type(dialog, R.id.supreme_register_password_first_edittext, password);
        type(dialog, R.id.supreme_register_password_second_edittext, password);
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tap(dialog, R.id.supreme_register_login_button);
        type(dialog, R.id.supreme_real_name_name_edittext, "张三");
        type(dialog, R.id.supreme_real_name_id_edittext, idNumber);
        tap(dialog, R.id.supreme_real_name_login_button);
    }
}
