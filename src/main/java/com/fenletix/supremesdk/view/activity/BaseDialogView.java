package com.fenletix.supremesdk.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.EditText;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.ViewChangeListener;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.presenter.BasePresenter;

import java.util.HashMap;
import java.util.Map;

/**
 * One SDK page (not an Android dialog): its root view is shown inside a BaseSupremeDialog. Pages
 * are made by class name, so each needs a public no-arg constructor. init builds the presenter
 * and finds the child views once; openView runs each time the page is shown.
 */
public abstract class BaseDialogView<V, P extends BasePresenter<V>> {

    protected View mRootView;
    protected P mPresenter;
    private boolean mShowBackImage = false;
    private ViewChangeListener mViewChangeListener;

    public BaseDialogView() {
    }

    public abstract int getLayoutId();

    abstract void createPresenter();

    void initChildView(View view) {
    }

    /**
     * Order: presenter made, presenter initialised (initPresenter, else initNPresenter for pages
     * with their own presenter field), then the child views.
     */
    public void init(View root) {
        mRootView = root;
        createPresenter();
        if (!initPresenter()) {
            initNPresenter();
        }
        initChildView(root);
    }

    /**
     * Initialises mPresenter; false when the page has none here.
     */
    protected boolean initPresenter() {
        if (mPresenter == null) {
            return false;
        }
        mPresenter.init(getActivity());
        return true;
    }

    protected void initNPresenter() {
    }

    public void openView() {
    }

    /**
     * Shown again with what the user typed kept; pages that clear input on open override this.
     */
    public void openViewNoClearData() {
        openView();
    }

    /**
     * Data for the page, given before init and before each open; pages that take data override it.
     */
    public void sendData(Map<String, String> data) {
    }

    public void setViewChangeListener(ViewChangeListener listener) {
        mViewChangeListener = listener;
    }

    public void onDestroy() {
        Utils.hideSoftInput(getActivity(), mRootView);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPresenter != null) {
            mPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setShowBackImage(boolean showBackImage) {
        mShowBackImage = showBackImage;
    }

    public boolean isShowBackImage() {
        return mShowBackImage;
    }

    public Activity getActivity() {
        return SdkManager.getInstance().getActivity();
    }

    public View getRootView() {
        return mRootView;
    }

    // ==================== loading and messages ====================

    public void startLoading() {
        DialogManager.getInstance().showSupremeLoadingDialog("");
    }

    /**
     * Shows the loading dialog with the text. The number is for the page itself (the cashier
     * reads it as its wait time); the base only shows the text.
     */
    public void startLoadingWitchContent(String content, int code) {
        DialogManager.getInstance().showSupremeLoadingDialog(content);
    }

    public void endLoading() {
        DialogManager.getInstance().dismissSupremeDialog();
    }

    public void showToast(String message) {
        SdkManager.getInstance().showToast(getActivity(), message);
    }

    // ==================== input backgrounds ====================

    /**
     * Red frame ("supreme_all_edit_error_bg") on a refused input, the normal one otherwise.
     */
    public void changeEditBackground(View view, boolean error) {
        if (error) {
            applyBackground(view, "supreme_all_edit_error_bg", Color.parseColor("#FF4D4F"));
        } else {
            applyBackground(view, "supreme_all_edit_normal_bg", Color.parseColor("#DDDDDD"));
        }
    }

    /**
     * The named drawable as background; a name the build lacks leaves the view as it is.
     */
    public void changeViewBackground(View view, String drawableName) {
        Drawable drawable = ResUtils.getDrawable(getActivity(), drawableName);
        if (view != null && drawable != null) {
            view.setBackground(drawable);
        }
    }

    /**
     * While the input has focus its frame (bgTarget) gets "supreme_all_edit_focus_bg", the normal
     * one after; every focus change also goes to onEditFocusChanged.
     */
    public void checkEditFocusStateAndChangeBg(EditText editText, final View bgTarget) {
        if (editText == null) {
            return;
        }
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    applyBackground(bgTarget, "supreme_all_edit_focus_bg", Color.parseColor("#FF7A00"));
                } else {
                    applyBackground(bgTarget, "supreme_all_edit_normal_bg", Color.parseColor("#DDDDDD"));
                }
                onEditFocusChanged(v, hasFocus);
            }
        });
    }

    protected void onEditFocusChanged(View view, boolean hasFocus) {
    }

    /**
     * The named drawable, or a rounded frame of the given colour when the build lacks it.
     */
    private void applyBackground(View view, String drawableName, int strokeColor) {
        if (view == null) {
            return;
        }
        Drawable drawable = ResUtils.getDrawable(getActivity(), drawableName);
        if (drawable == null) {
            GradientDrawable frame = new GradientDrawable();
            frame.setColor(Color.WHITE);
            frame.setCornerRadius(dp(6));
            frame.setStroke(dp(1), strokeColor);
            drawable = frame;
        }
        view.setBackground(drawable);
    }

    /**
     * Widens the view's touch area by the given dp on every side, through its parent.
     */
    public void increaseClickableArea(final View view, final int extraDp) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                int extra = dp(extraDp);
                bounds.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                mRootView != null ? mRootView.getResources().getDisplayMetrics()
                        : getActivity().getResources().getDisplayMetrics());
    }

    // ==================== navigation ====================

    public void showAccountPage() {
        showPage(ViewManager.ACCOUNT_CLASS_NAME, new HashMap<String, String>());
    }

    public void showPhoneCodePage() {
        showPage(ViewManager.PHONE_CODE_CLASS_NAME, new HashMap<String, String>());
    }

    public void showShanYanPage() {
        showPage(ViewManager.SHAN_YAN_CLASS_NAME, new HashMap<String, String>());
    }

    public void showRegisterPage() {
        showPage(ViewManager.REGISTER_CLASS_NAME, new HashMap<String, String>());
    }

    public void showSmsCodePage() {
        showPage(ViewManager.SMS_CODE_CLASS_NAME, new HashMap<String, String>());
    }

    public void showMoreLoginPage() {
        showPage(ViewManager.MORE_LOGIN_CLASS_NAME, new HashMap<String, String>());
    }

    public void showMoreLoginPageWithData(HashMap<String, String> data) {
        showPage(ViewManager.MORE_LOGIN_CLASS_NAME, data);
    }

    /**
     * Goes to a login page: through the host's listener when one was given, else through the
     * ViewManager page stack.
     */
    private void showPage(String className, Map<String, String> data) {
        if (mViewChangeListener != null) {
            mViewChangeListener.goToNextPage(className, false, data);
        } else {
            ViewManager.getInstance().showLoginPage(className, data);
        }
    }

    /**
     * Back to the page below this one; on the root page nothing happens.
     */
    public void backPress() {
        String className = getClass().getCanonicalName();
        if (mViewChangeListener != null) {
            mViewChangeListener.backPressPage(className);
        } else if (!ViewManager.getInstance().getViewNames().isEmpty()) {
            ViewManager.getInstance().backPressLoginPage(className);
        }
    }
}
