package com.dranenor.antiaddiction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Full-screen, non-cancelable dialog base of the anti-addiction pages (theme sdk_main). A subclass
 * gives the layout id and looks up the content text and the sure button in initView; only the
 * button or code closes the dialog.
 */
public abstract class BaseSdkDialog extends Dialog {

    protected Activity mActivity;
    protected TextView mContentText;
    protected SupremeCustomButton mSureButton;

    /**
     * The host context must be an Activity.
     */
    public BaseSdkDialog(Context context) {
        super(context, ResUtils.getStyleId(context, "sdk_main"));
        mActivity = (Activity) context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature can only be dropped before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        immersive(getWindow());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(getLayoutId());
        initView();
    }

    abstract int getLayoutId();

    abstract void initView();

    public SupremeCustomButton getSureButton() {
        return mSureButton;
    }

    public TextView getContentText() {
        return mContentText;
    }

    /**
     * Puts the game's window back into full-screen once the page is gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (mActivity != null) {
            immersive(mActivity.getWindow());
        }
    }

    private static void immersive(Window window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
