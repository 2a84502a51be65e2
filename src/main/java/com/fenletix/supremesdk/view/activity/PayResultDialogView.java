/*
 * Shows the final outcome of a payment in a dialog view. sendData stores the result flag and any
 * error message on a PayResultPresenter, creating the presenter early if needed. initChildView
 * later reads those values to pick success() or failed(), and shows the error as a toast once the
 * view is attached, so the result it shows depends on sendData having run first. openView records
 * a show event and, in landscape, widens a placeholder to the presenter's page offset. The result
 * button and the close area both dismiss the pay dialog through DialogManager; the close area also
 * runs onDestroy, which records a shut event.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.presenter.PayResultPresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

public class PayResultDialogView extends BaseDialogView<PayView, PayResultPresenter> implements PayView {

    private RelativeLayout mCloseImageRl;

    private TextView mPayTitleText;

    private TextView mPayResultText;

    private ImageView mPayResultImage;

    private TextView mPayResultTipsFirstText;

    private TextView mPayResultTipsSecondText;

    private SupremeCustomButton mPayButton;

    //横屏状态下手动适配用到的控件
    private RelativeLayout mPayResultParent;

    private SupremeCustomButton mLandResultButton;

    private View mPlaceholderView;

    @Override
    void createPresenter() {
        // sendData may already have built the presenter and stored the result on it, so it is only
        // created when still absent.
        if (mPresenter == null) {
            mPresenter = new PayResultPresenter(this);
        }
    }

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    public void openView() {
        ActionEventManager.sendPayEvent("event_pay_window_show", "0", ActionEventManager.getEventRespData());
        // Only landscape gets the placeholder width; in portrait the width set in the layout
        // stays.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            // The width comes from the presenter's page offset value, as computed by the
            // presenter.
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void hideViewForPay() {

    }

    @Override
    public void showViewForPay() {

    }

    @Override
    void initChildView(View view) {
        mPayButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_last_button"));
        mPayResultParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_parent"));
        mPayResultImage = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_image"));
        mPayResultText = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_content_text"));
        mPayResultTipsFirstText = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_tips_first_text"));
        mPayResultTipsSecondText = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_tips_second_text"));
        mPayTitleText = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_title_text"));
        mCloseImageRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_close_image_rl"));
        mPlaceholderView = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_placeholder_view"));
        compatLandScapeState(view);
        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //The close page event occurs only when the user clicks the receipt result
                if (mPayButton.getText().toString().equals(ResUtils.getString(getActivity(), "pay_result_button_text"))) {
                    ActionEventManager.sendPayEvent("event_pay_finish_click", "0", ActionEventManager.getEventRespData());
                    DialogManager.getInstance().disMissSupremePayDialog();
                }
            }
        });

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                // Runs on every attach, so a non-empty error message is toasted again each time
                // the view is re-attached.
                if (!TextUtils.isEmpty(mPresenter.getErrorMessage())) {
                    showToast(mPresenter.getErrorMessage());
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {

            }
        });
        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onDestroy runs first so the shut event is recorded and the other dialog
                // dismissed before the pay dialog itself is closed.
                onDestroy();
                cancel();
            }
        });

        // The branch follows the flag sendData stored; if sendData never ran, the presenter's
        // default decides.
        if (mPresenter.isPaySuccess()) {
            success();
        } else {
            failed(mPresenter.getErrorMessage());
        }
    }

    /**
     * 横屏状态下手动适配用到的控件
     *
     * @param view
     */
    private void compatLandScapeState(View view) {
        this.mLandResultButton = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_failed_or_success_last_button"));
        // Guarded because findViewById returns null when the layout has no view with this id.
        if (mLandResultButton != null) {
            mLandResultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionEventManager.sendPayEvent("event_pay_finish_click", "0", ActionEventManager.getEventRespData());
                    DialogManager.getInstance().disMissSupremePayDialog();
                }
            });
        }
    }

    @Override
    public void backPress() {
        //点击页面返回按钮，关闭整个支付界面
        cancel();
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void startLoadingWitchContent(String content, int time) {
        super.startLoadingWitchContent(content, time);
    }

    @Override
    public void endLoading() {
        super.endLoading();
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_pay_result_layout");
    }

    @Override
    public void success() {
        mPayResultImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_pay_success_img"));
        mPayResultText.setText(ResUtils.getString(getActivity(), "pay_success"));
        mPayResultTipsFirstText.setText(ResUtils.getString(getActivity(), "pay_success_tips_first_text"));
        // The second tip line is shown here and hidden in failed(), so the view's state depends
        // only on the last call.
        mPayResultTipsSecondText.setVisibility(View.VISIBLE);
        mPayResultTipsSecondText.setText(ResUtils.getString(getActivity(), "pay_success_tips_second_text"));
        mPayTitleText.setText(ResUtils.getString(getActivity(), "pay_result"));
        mPayButton.setText(ResUtils.getString(getActivity(), "pay_result_button_text"));
    }

    @Override
    public void failed(String failedInfo) {
        mPayResultImage.setBackground(ResUtils.getDrawable(getActivity(), "supreme_pay_failed_img"));
        mPayResultText.setText(ResUtils.getString(getActivity(), "pay_failed"));
        mPayResultTipsFirstText.setText(ResUtils.getString(getActivity(), "pay_failed_tips_text"));
        // Failure has a single tip line, so the second one is removed from the layout rather than
        // left blank.
        mPayResultTipsSecondText.setVisibility(View.GONE);
        mPayTitleText.setText(ResUtils.getString(getActivity(), "pay_result"));
        mPayButton.setText(ResUtils.getString(getActivity(), "pay_result_button_text"));
    }

    @Override
    public void goToQRCodePage(Map<String, String> qrCodePayInfo) {

    }

    @Override
    public void cancel() {
        DialogManager.getInstance().disMissSupremePayDialog();
    }

    @Override
    public void sendData(Map<String, String> payInfo) {
        // An empty map changes nothing: the presenter keeps any earlier values, or stays
        // uncreated.
        if (!payInfo.isEmpty()) {
            if (mPresenter == null) {
                mPresenter = new PayResultPresenter(this);
            }
            // payResult must be present; only the exact string "0" means success, so "1" or "00"
            // both count as failure.
            boolean paySuccess = payInfo.get("payResult").toString().equals("0");
            mPresenter.setPaySuccess(paySuccess);
            // Without this key the presenter keeps whatever error message it held before.
            if (payInfo.containsKey("errorMessage")) {
                mPresenter.setErrorMessage(payInfo.get("errorMessage"));
            }
        }
    }

    @Override
    public void onDestroy() {
        // Base cleanup runs before the shut event is sent and the other dialog is dismissed.
        super.onDestroy();
        ActionEventManager.sendPayEvent("event_pay_window_shut", "0", ActionEventManager.getEventRespData());
        DialogManager.getInstance().dismissSupremeDialog();
    }
}
