/*
 * Keeps one instance of each SDK dialog and the inflater pages are built with, all tied to the
 * activity SdkManager reports. The login host is a SupremeLoginDialog made on first show; pay and
 * verify hosts are private HostDialogs made by showHost and forgotten by their own dismiss, so the
 * next show makes a new one. The loading and privacy dialogs are built in code from views, and the
 * loading dialog is rebuilt when the activity changes. dismissAll closes the loading and privacy
 * windows first, then the three hosts.
 */
package com.fenletix.supremesdk.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.view.activity.BaseDialogView;
import com.fenletix.supremesdk.view.activity.BaseSupremeDialog;
import com.fenletix.supremesdk.view.activity.SupremeLoginDialog;
import com.fenletix.supremesdk.view.widget.LoadingDialog;

/**
 * Owns the SDK's dialogs: the three page hosts (login, pay, risk verify), the loading dialog, the
 * privacy reconfirm dialog, and the inflater pages are built with. Call on the UI thread.
 */
public class DialogManager {

    /**
     * Cached by getLayoutInflater; stays tied to the activity it was made from until
     * setLayoutInflater replaces it.
     */
    private LayoutInflater mLayoutInflater;
    private SupremeLoginDialog mLoginDialog;
    private HostDialog mPayDialog;
    private HostDialog mVerifyDialog;
    private Dialog mSupremeLoadingDialog;
    /**
     * The text view inside mSupremeLoadingDialog; each createLoadingDialog call replaces both
     * together.
     */
    private TextView mLoadingText;
    /**
     * A second loading dialog set from outside; this class only closes it.
     */
    private LoadingDialog mLoadingDialog;
    /**
     * Only the latest privacy dialog, kept so dismissAll can close it.
     */
    private Dialog mPrivacyDialog;

    private static class Holder {
        private static final DialogManager INSTANCE = new DialogManager();
    }

    public static DialogManager getInstance() {
        return Holder.INSTANCE;
    }

    private Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    /**
     * Made from the SDK activity when none is set (the login dialog clears it when it closes).
     */
    public LayoutInflater getLayoutInflater() {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(getActivity());
        }
        return mLayoutInflater;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        mLayoutInflater = layoutInflater;
    }

    /**
     * A page by class name, with the listener that receives its navigation.
     */
    public BaseDialogView createView(String className, ViewChangeListener listener) {
        // Null when ViewManager has no page for the name; then no listener is set and null is
        // returned.
        BaseDialogView view = ViewManager.getInstance().createView(className);
        if (view != null) {
            view.setViewChangeListener(listener);
        }
        return view;
    }

    // ==================== page hosts ====================

    public void showSupremeLoginDialog() {
        if (mLoginDialog == null) {
            mLoginDialog = new SupremeLoginDialog(getActivity());
        }
        // Repeated calls reuse the one dialog and show it only when hidden.
        if (!mLoginDialog.isShowing()) {
            mLoginDialog.show();
        }
    }

    /**
     * Null while no login dialog is open.
     */
    public SupremeLoginDialog getSupremeLoginDialog() {
        return mLoginDialog;
    }

    /**
     * Replaces the tracked login dialog; null makes the next show build a new one.
     */
    public void setSupremeLoginDialog(SupremeLoginDialog dialog) {
        mLoginDialog = dialog;
    }

    /**
     * Closing clears the login page stack (SupremeLoginDialog.dismiss).
     */
    public void disMissSupremeLoginDialog() {
        if (mLoginDialog != null) {
            // The field is cleared before dismiss runs, so anything dismiss triggers, such as
            // getSupremeLoginDialog or another close call, already sees no dialog.
            SupremeLoginDialog dialog = mLoginDialog;
            mLoginDialog = null;
            dialog.dismiss();
        }
    }

    public void showSupremePayDialog() {
        // Storing the result keeps a dialog made by showHost; an open one is returned unchanged.
        mPayDialog = showHost(mPayDialog);
    }

    public BaseSupremeDialog getSupremePayDialog() {
        return mPayDialog;
    }

    public void disMissSupremePayDialog() {
        if (mPayDialog != null) {
            // HostDialog.dismiss clears mPayDialog itself.
            mPayDialog.dismiss();
        }
    }

    public void showSupremeVerifyDialog() {
        mVerifyDialog = showHost(mVerifyDialog);
    }

    /**
     * Null while no verify dialog is open.
     */
    public BaseSupremeDialog getSupremeVerifyDialog() {
        return mVerifyDialog;
    }

    public void disMissSupremeVerifyDialog() {
        if (mVerifyDialog != null) {
            mVerifyDialog.dismiss();
        }
    }

    /**
     * True while the login or verify dialog is on screen, so messages can be shown in it.
     */
    public boolean isSupremeDialogShowing() {
        // The pay dialog is not counted.
        return (mLoginDialog != null && mLoginDialog.isShowing())
                || (mVerifyDialog != null && mVerifyDialog.isShowing());
    }

    private HostDialog showHost(HostDialog dialog) {
        if (dialog == null) {
            Activity activity = getActivity();
            // The theme is looked up by name; a missing style gives 0.
            dialog = new HostDialog(activity, ResUtils.getStyleId(activity, "sdk_dialog_activity"));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Closes every SDK window: the page hosts, loading and privacy dialogs.
     */
    public void dismissAll() {
        // Both loading dialogs and the privacy dialog go first, then the verify, pay and login
        // hosts.
        dismissSupremeDialog();
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            mPrivacyDialog.dismiss();
        }
        disMissSupremeVerifyDialog();
        disMissSupremePayDialog();
        disMissSupremeLoginDialog();
    }

    // ==================== loading ====================

    /**
     * Shows the loading dialog with the text ("" shows the spinner only), reusing it while the
     * activity stays the same.
     */
    public void showSupremeLoadingDialog(String content) {
        Activity activity = getActivity();
        // With no activity, or one that is finishing, nothing is shown, because the dialog needs a
        // live window to attach to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A dialog owned by another activity is replaced, so the loading window never attaches to
        // an old one.
        if (mSupremeLoadingDialog == null || mSupremeLoadingDialog.getOwnerActivity() != activity) {
            createLoadingDialog(activity);
        }
        mLoadingText.setText(content == null ? "" : content);
        // Empty or null text hides the label, leaving only the spinner.
        mLoadingText.setVisibility(content == null || content.isEmpty() ? View.GONE : View.VISIBLE);
        if (!mSupremeLoadingDialog.isShowing()) {
            mSupremeLoadingDialog.show();
        }
    }

    /**
     * The loading dialog (made on first use), so a page can listen for its dismissal.
     */
    public Dialog getSupremeLoadingDialog() {
        // Still null when SdkManager has no activity.
        if (mSupremeLoadingDialog == null && getActivity() != null) {
            createLoadingDialog(getActivity());
        }
        return mSupremeLoadingDialog;
    }

    /**
     * Closes both loading dialogs.
     */
    public void dismissSupremeDialog() {
        if (mSupremeLoadingDialog != null && mSupremeLoadingDialog.isShowing()) {
            mSupremeLoadingDialog.dismiss();
        }
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        mLoadingDialog = loadingDialog;
    }

    /**
     * Built from views in code, so it needs no layout resource; the label is reached through
     * mLoadingText.
     */
    private void createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        // No title bar, and not cancelable by back or outside taps; only dismissSupremeDialog
        // closes it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOwnerActivity(activity);
        dialog.setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = dp(activity, 20);
        content.setPadding(padding, padding, padding, padding);
        // #CC000000 is black at about 80% opacity; with the window background made transparent and
        // dim at 0 below, only this rounded panel shows.
        content.setBackground(roundRect(Color.parseColor("#CC000000"), dp(activity, 10)));
        content.addView(new ProgressBar(activity));
        mLoadingText = new TextView(activity);
        mLoadingText.setTextColor(Color.WHITE);
        mLoadingText.setPadding(0, dp(activity, 10), 0, 0);
        content.addView(mLoadingText);
        dialog.setContentView(content);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Dim 0 leaves the screen behind the spinner at full brightness.
            dialog.getWindow().setDimAmount(0f);
        }
        mSupremeLoadingDialog = dialog;
    }

    // ==================== privacy reconfirm ====================

    /**
     * Asks again for the agreements: the text with its links, "不同意" (close) and "同意" (sure).
     * Either button closes the dialog first and then runs its listener; dismissListener runs on
     * every close.
     */
    public void createPrivacyNewDialog(Activity activity, SpannableStringBuilder content,
                                       final View.OnClickListener closeListener,
                                       final View.OnClickListener sureListener,
                                       DialogInterface.OnDismissListener dismissListener) {
        // Without an activity nothing is built or shown.
        if (activity == null) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do nothing, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(activity, 20);
        root.setPadding(padding, padding, padding, padding);
        root.setBackground(roundRect(Color.WHITE, dp(activity, 12)));

        TextView title = new TextView(activity);
        title.setText("温馨提示");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(activity);
        message.setText(content);
        message.setTextColor(Color.DKGRAY);
        // Half padding above, full below: at density 3, 20dp is 60 px, so 30 px above and 60 px
        // below.
        message.setPadding(0, padding / 2, 0, padding);
        // LinkMovementMethod makes the clickable spans in the content respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        root.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView close = button(activity, "不同意", Color.parseColor("#EEEEEE"), Color.DKGRAY);
        TextView sure = button(activity, "同意", Color.parseColor("#FF7A00"), Color.WHITE);
        // Width 0 with weight 1 splits the row evenly between the two buttons, each 40dp tall,
        // with a 12dp gap from the two 6dp margins.
        LinearLayout.LayoutParams left = new LinearLayout.LayoutParams(0, dp(activity, 40), 1f);
        left.rightMargin = dp(activity, 6);
        LinearLayout.LayoutParams right = new LinearLayout.LayoutParams(0, dp(activity, 40), 1f);
        right.leftMargin = dp(activity, 6);
        buttons.addView(close, left);
        buttons.addView(sure, right);
        root.addView(buttons);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs lets it open another page or dialog without
                // this one staying on top.
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (sureListener != null) {
                    sureListener.onClick(v);
                }
            }
        });
        // Runs on every close, whether from a button or dismissAll.
        dialog.setOnDismissListener(dismissListener);
        // Fixed 300dp width, height following the content.
        dialog.setContentView(root, new ViewGroup.LayoutParams(dp(activity, 300), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Each call makes a new dialog; only this reference is kept.
        mPrivacyDialog = dialog;
        dialog.show();
    }

    private static TextView button(Context context, String text, int background, int textColor) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(textColor);
        button.setBackground(roundRect(background, dp(context, 20)));
        return button;
    }

    /**
     * Rounded rectangle filled with one colour, used for panels and buttons; the radius is in
     * pixels.
     */
    private static GradientDrawable roundRect(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    private static int dp(Context context, int value) {
        // The int cast truncates: 7dp at density 1.5 is 10.5 px and becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Host of the pay and verify pages: back goes to the page shown, and closing forgets the
     * dialog so the next page opens a fresh one.
     */
    private static class HostDialog extends BaseSupremeDialog {

        HostDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onBackPressed() {
            // Back goes to the current page instead of closing the dialog; with no current page it
            // does nothing.
            if (mBaseCurrentView != null) {
                mBaseCurrentView.backPress();
            }
        }

        @Override
        public void dismiss() {
            DialogManager manager = DialogManager.getInstance();
            // Clears whichever field points here, so showHost makes a fresh dialog next time and
            // getSupremeVerifyDialog reports null.
            if (manager.mPayDialog == this) {
                manager.mPayDialog = null;
            }
            if (manager.mVerifyDialog == this) {
                manager.mVerifyDialog = null;
            }
            super.dismiss();
        }
    }
}
