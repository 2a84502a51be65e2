/*
 * Base for the SDK's full-screen modal dialogs, which must be hosted by an Activity. The
 * constructor applies the named "sdk_main" style by default and blocks cancelling by back press or
 * outside touch. onCreate sets the window flags, a translucent background, calls
 * ResUtils.invokeResource, sets the subclass layout and then calls initView, so subclasses find
 * their views only after the layout exists. dismiss reapplies the immersive flags to the host
 * Activity's window. The getters return view fields that subclasses assign in initView.
 */
package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenletix.supremesdk.common.ResUtils;

public abstract class BaseSdkDialog extends Dialog {

    /**
     * Comes from a cast of the constructor context, so a non-Activity context fails with
     * ClassCastException.
     */
    protected Activity mActivity;
    protected TextView mTitleTextView;
    protected TextView mContentText;
    protected SupremeCustomButton mLeftButton;
    protected SupremeCustomButton mCenterButton;
    protected SupremeCustomButton mRightButton;
    protected ImageView mCloseImageView;
    protected RelativeLayout mCloseRl;

    public BaseSdkDialog(@NonNull Context context) {
        this(context, ResUtils.getStyleId(context, "sdk_main"));
    }

    public BaseSdkDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // 宿主context必须是Activity
        mActivity = (Activity) context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because requestWindowFeature must be called before any
        // content is added.
        changeDialogContextFullScreenStatus(true ,null);
        getWindow().setBackgroundDrawableResource(ResUtils.getColorId(getContext(), "supreme_login_text_color_73000000"));
        ResUtils.invokeResource(mActivity);
        setContentView(getLayoutId());
        initView();
    }

    /**
     * With a null activity the dialog's own window is changed; with an Activity, as in dismiss,
     * that Activity's window is changed instead.
     */
    private void changeDialogContextFullScreenStatus(boolean fullScreen, Activity activity) {
        Window window = null;
        if (activity != null) {
            window = activity.getWindow();
        } else {
            window = getWindow();
        }
        // Only the creation path asks for no title; dismiss passes false because requesting a
        // feature after content is set throws.
        if (fullScreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 21 the window draws its own status bar area and makes it transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Hides the status and navigation bars in sticky immersive mode and lays content out
        // behind them.
        int uiAttrs = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 设置Statusbar字变为黑色
            uiAttrs |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(uiAttrs);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//刘海屏适配
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        // Makes the window fill the screen in both directions.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    /**
     * Called from onCreate right after setContentView; subclasses assign their view fields here.
     */
    abstract void initView();

    abstract int getLayoutId();

    /**
     * Each call resets all three background states to the cancel shape before returning;
     * mLeftButton must already have been assigned by a subclass's initView.
     */
    public SupremeCustomButton getLeftButton() {
        mLeftButton.setNormalBackground(ResUtils.getDrawable(mActivity, "supreme_button_bg_cancel_shape"));
        mLeftButton.setPressedBackground(ResUtils.getDrawable(mActivity, "supreme_button_bg_cancel_shape"));
        mLeftButton.setLongPressBackground(ResUtils.getDrawable(mActivity, "supreme_button_bg_cancel_shape"));
        return mLeftButton;
    }

    public SupremeCustomButton getRightButton() {
        return mRightButton;
    }

    public TextView getContentText() {
        return mContentText;
    }

    public TextView getTitleTextView() {
        return mTitleTextView;
    }

    public ImageView getCloseImageView() {
        return mCloseImageView;
    }

    public SupremeCustomButton getCenterButton() {
        return mCenterButton;
    }

    public RelativeLayout getCloseRl() {
        return mCloseRl;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs after the dialog closes so the host Activity returns to immersive full screen.
        changeDialogContextFullScreenStatus(false, mActivity);
    }

    protected boolean isRefreshActivityStyleAfterDismiss() {
        return false;
    }
}
