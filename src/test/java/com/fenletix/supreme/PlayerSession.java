package com.fenletix.supreme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import com.fenletix.supremesdk.manager.ViewManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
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
    /** The game screen. */
    protected ActivityController<AppActivity> game;
    /** What the SDK reported to the game: "module/method" and the JSON. */
    protected final List<String[]> results = new CopyOnWriteArrayList<>();

    @Before
    public void startGame() throws Exception {
        device();
        GameServer.start();
        out = ScriptRecorder.start();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        game = Robolectric.buildActivity(AppActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        PublicationSDK.initSDK();
        out.await("javaTojs('platformLaunchEnd',", 10000);
        FENLETIX.getInstance().addGSListener((module, method, result) -> results.add(new String[]{module + "/" + method, result}));
    }

    /** What the player's device holds before the game starts (apps, SIM); nothing by default. */
    protected void device() {
    }

    /** Installs an app (by its package) on the player's device. */
    protected static void install(String packageName) {
        android.content.pm.PackageInfo app = new android.content.pm.PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** The activity the system was last asked to start, started as the system would. */
    protected static void startRequestedActivity() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends android.app.Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Activity.class);
        Robolectric.buildActivity(type, intent).setup();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * The player signs in with the login page's third-party icon, logs out and signs in with it
     * again: the third-party user lands in an account named after the service, and comes back to it.
     * With an entry activity, the service answers by starting it, as the installed app does.
     */
    protected void assertThirdPartyUserComesBack(int icon, boolean entryActivity, String userNamePrefix) throws Exception {
        awaitLoginConfig();
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tapLoginIcon(dialog, icon);
        if (entryActivity) {
            startRequestedActivity();
        }
        passRealName(dialog, "110101199003071234");
        JSONObject first = awaitLogin(0);
        assertTrue(first.getString("userName"), first.getString("userName").startsWith(userNamePrefix));

        PublicationSDK.logoutSDK();
        out.await("onExitGame()", 10000);
        PublicationSDK.loginSDK();
        dialog = loginDialog();
        tap(dialog, R.id.supreme_history_other_login_tv);
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        tapLoginIcon(dialog, icon);
        if (entryActivity) {
            startRequestedActivity();
        }
        assertEquals(first.getString("userId"), awaitLogin(1).getString("userId"));
    }

    /** Waits for the server's login config, which lists the third-party ways to log in. */
    protected static void awaitLoginConfig() throws InterruptedException {
        TestSupport.await("the login config", 10000, () -> !ViewManager.getInstance().getThirdSortModel().isEmpty());
    }

    /** Taps the n-th of the other ways to log in that the page lists as icons. */
    protected static void tapLoginIcon(Dialog dialog, int n) throws InterruptedException {
        ViewGroup icons = (ViewGroup) view(dialog, R.id.supreme_choose_login_rv);
        icons.getChildAt(n).findViewById(R.id.supreme_login_third_item_rl).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** Passes the real-name check that a new account meets after its first login. */
    protected static void passRealName(Dialog dialog, String idNumber) throws InterruptedException {
        type(dialog, R.id.supreme_real_name_name_edittext, "王五");
        type(dialog, R.id.supreme_real_name_id_edittext, idNumber);
        tap(dialog, R.id.supreme_real_name_login_button);
    }

    /** The game's login that follows the count-th one before, as the JSON the script gets. */
    protected JSONObject awaitLogin(int before) throws InterruptedException {
        TestSupport.await("the login", 15000, () -> out.count("[js] javaTojs('platformLoginEnd'") > before);
        String line = out.lines.stream().filter(l -> l.startsWith("[js] javaTojs('platformLoginEnd'")).skip(before).findFirst().get();
        return JSON.parseObject(line.substring("[js] javaTojs('platformLoginEnd',".length(), line.length() - 1));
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

    /** The button with this text in the dialog shown last (a stand-in's own dialog), tapped. */
    protected static void tapLatestDialog(String text) throws InterruptedException {
        View[] button = new View[1];
        TestSupport.await("a dialog with " + text, 5000, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            button[0] = latest != null && latest.isShowing() ? find(latest.getWindow().getDecorView(), text) : null;
            return button[0] != null;
        });
        button[0].performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** After logoutSDK: the login dialog, past the history page, on the password page. */
    protected static Dialog passwordPage(String account, String password) throws InterruptedException {
        PublicationSDK.loginSDK();
        Dialog dialog = loginDialog();
        tap(dialog, R.id.supreme_history_other_login_tv);
        type(dialog, R.id.supreme_account_login_account_edittext, account);
        type(dialog, R.id.supreme_account_login_password_edittext, password);
        tap(dialog, R.id.supreme_all_privacy_checkbox);
        return dialog;
    }

    /**
     * The logged-in player logs out, then logs in again on the password page, giving the wrong
     * password until the server has refused it RISKY_WRONG_PASSWORDS times, then the right one,
     * which the server flags. Returns the login dialog.
     */
    protected Dialog flaggedLogin(String account, String password) throws InterruptedException {
        PublicationSDK.logoutSDK();
        out.await("onExitGame()", 10000);
        Dialog dialog = passwordPage(account, password);
        type(dialog, R.id.supreme_account_login_password_edittext, "wrong1234");
        for (int i = 1; i <= GameServer.RISKY_WRONG_PASSWORDS; i++) {
            tap(dialog, R.id.supreme_account_login_button);
            int refused = i;
            TestSupport.await("refusal " + i, 10000, () -> out.count("[server] POST /authen/v2/staticLogin") == refused);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        type(dialog, R.id.supreme_account_login_password_edittext, password);
        tap(dialog, R.id.supreme_account_login_button);
        return dialog;
    }

    /** The logged-in player binds the phone with the code the server texts to it. */
    protected void bindPhone(String phone) throws Exception {
        FENLETIX.getInstance().call("platform", "bindAccount", new HashMap<>());
        Dialog dialog = loginDialog();
        type(dialog, R.id.supreme_bind_phone_number_edittext, phone);
        tap(dialog, R.id.supreme_bind_phone_get_code_tv);
        type(dialog, R.id.supreme_bind_phone_code_edittext, lastCode(phone, 1));
        tap(dialog, R.id.supreme_bind_phone_button);
        TestSupport.await("the binding", 10000, () -> !dialog.isShowing());
    }

    /** The code of the n-th SMS the server sent to the phone, once it is sent. */
    protected String lastCode(String phone, int n) throws InterruptedException {
        String prefix = "[server] SMS to " + phone + ": code ";
        TestSupport.await("SMS " + n + " to " + phone, 10000, () -> out.count(prefix) >= n);
        String sms = out.lines.stream().filter(line -> line.startsWith(prefix)).skip(n - 1).findFirst().get();
        return sms.substring(sms.length() - 6);
    }

    /** Types a code into a code input (SupremeVerificationCodeInputView) with this id. */
    protected static void typeCode(Dialog dialog, int id, String code) throws InterruptedException {
        ViewGroup codeInput = (ViewGroup) view(dialog, id);
        for (int i = 0; i < codeInput.getChildCount(); i++) {
            if (codeInput.getChildAt(i) instanceof EditText) {
                ((EditText) codeInput.getChildAt(i)).setText(code);
            }
        }
    }

    /**
     * The link in the QR code the pay page shows, read as the player's wallet app reads it. The
     * page shows the bare code, and is read as one: without that hint the reader misses a few codes.
     */
    protected static String scanQrCode(Dialog payDialog) throws Exception {
        android.widget.ImageView qr = (android.widget.ImageView) view(payDialog, R.id.supreme_pay_qrcode_im);
        TestSupport.await("the QR code", 10000, () -> qr.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) qr.getBackground()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                        bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** The logged-in player's role enters the game, as pay needs. */
    protected static void enterRole() {
        PublicationSDK.reportSDK("{\"eventType\":3,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":12,"
                + "\"serverName\":\"S12\",\"roleLevel\":8,\"createTime\":1700000000}");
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
