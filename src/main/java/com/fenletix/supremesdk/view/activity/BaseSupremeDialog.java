/*
 * Hosts one BaseDialogView page at a time in a full-screen frame container. onCreate applies
 * hardware acceleration and immersive full-screen window settings to the host activity's window
 * and the dialog's own. It then inflates the container layout and makes the dialog non-cancelable.
 * showView swaps pages into mViewRoot. dismiss clears the acceleration flag, destroys the current
 * page and reapplies system UI settings to the activity. Every constructor casts the context to
 * Activity, so it must be one.
 */
package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.third.SdkWechatManager;

public abstract class BaseSupremeDialog extends Dialog {

    protected Activity mActivity;

    public BaseSupremeDialog(Context context) {
        super(context);
        mActivity = (Activity) context;
    }

    public BaseSupremeDialog(Context context, int theme) {
        super(context, theme);
        mActivity = (Activity) context;
    }

    protected BaseSupremeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mActivity = (Activity) context;
    }


    protected FrameLayout mViewRoot;
    protected BaseDialogView mBaseCurrentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enabled by default; subclasses can override isOpenHardware to skip it.
        if (isOpenHardware()) {
            Logger.showLogD("需要开硬件加速");
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else {
            Logger.showLogD("不需要开硬件加速");
        }
        // Runs twice, on the activity window before super.onCreate and on the dialog window after
        // it; both calls request no-title before setContentView below, which is the only time a
        // window feature can be requested.
        navigationBarStatusBar(true, mActivity);
        super.onCreate(savedInstanceState);
        navigationBarStatusBar(true, null);
        ResUtils.invokeResource(getContext());
        setContentView(ResUtils.getLayoutId(getContext(), "supreme_activity_main_layout"));
        mViewRoot = findViewById(ResUtils.getId(getContext(), "supreme_all_page_fragment_container"));

        // Back presses and outside touches cannot cancel the dialog; it closes only through
        // dismiss.
        setCancelable(false);
    }

    /**
     * Replaces whatever page was showing; mViewRoot is null until onCreate has run, so call this
     * only after the dialog is created.
     */
    public void showView(BaseDialogView baseDialogView) {
        mBaseCurrentView = baseDialogView;
        mViewRoot.removeAllViews();
        mViewRoot.addView(baseDialogView.getRootView());
    }

    protected boolean isOpenHardware() {
        return true;
    }

    public FrameLayout getViewRoot() {
        return mViewRoot;
    }

    /**
     * 适配全面屏设备，取消状态栏和导航栏
     * @param activity
     */
    public void navigationBarStatusBar(boolean noTitle, Activity activity) {
        // A null activity means the dialog's own window; otherwise the activity's window is
        // adjusted.
        Window window;
        if (activity != null) {
            window = activity.getWindow();
        } else {
            window = getWindow();
        }
        if (noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        //隐藏状态栏
        //定义全屏参数
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        //设置当前窗体为全屏显示
        window.setFlags(flag, flag);
        // From API 21 the bars are drawn transparent over content; the translucent flags are
        // cleared so that the colors set here apply.
        if (Build.VERSION.SDK_INT >= 21) {
            //设置状态栏和底部虚拟按键栏的背景颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            // 清除透明状态栏、透明导航栏 flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // From API 23 a light status bar flag is added; otherwise the same immersive full-screen
        // flags are applied without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(
                     View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                      |View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                       |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      |View.SYSTEM_UI_FLAG_FULLSCREEN
                      |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else {
                View decorView = window.getDecorView();
                decorView.setSystemUiVisibility(
                       View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                     | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      |View.SYSTEM_UI_FLAG_FULLSCREEN
                      |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        // From API 28 content may extend into the short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //设置该属性, 全面屏适配
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

    }

    @Override
    public void dismiss() {
        // Order matters: the WeChat counter resets and the acceleration flag clears before
        // dismissing, the page is destroyed after, and noTitle is false because content is already
        // set.
        SdkWechatManager.getInstance().setWeChatCallBackCount(0);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(0, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.dismiss();
        if (mBaseCurrentView != null) {
            mBaseCurrentView.onDestroy();
        }
        navigationBarStatusBar(false, mActivity);
    }

    /**
     * 获取窗口的rootView,截屏要用
     *
     * @return
     */
    public View getCaptureRoot() {
        Window window = getWindow();
        // Falls back to the page container when no window or decor view exists.
        if (window != null && window.getDecorView() != null) {
            return window.getDecorView();
        } else {
            return mViewRoot;
        }
    }
}
