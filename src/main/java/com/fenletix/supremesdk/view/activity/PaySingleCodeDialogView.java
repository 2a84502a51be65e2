/*
 * Shows a single scan-to-pay QR code page. sendData stores the app link, pay type and order id on
 * a PaySingleCodePresenter; initChildView binds the views, fills in the pay type icon, product
 * name and price, and wires the listeners. The QR image is requested from the presenter only after
 * the ImageView's first layout, so the measured size can be passed. The presenter then calls back
 * into showQrcode, changeShowTime, showRepeatPay and success to update the page. Closing either
 * ends the whole order dialog or asks the user to confirm leaving, depending on whether the
 * presenter reports a completed QR payment. onDestroy stops the presenter and records a shut
 * event.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.PaySingleManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.PaySingleCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

public class PaySingleCodeDialogView extends BaseDialogView<PayCodeView, PaySingleCodePresenter> implements PayCodeView {

    private ImageView mCloseIv;

    private TextView mPayTypeTv;

    private TextView mShowTimePreTv;

    private TextView mShowTimeTv;

    private TextView mShowTimeBehindTv;

    private TextView mProductNameTv;

    //支付方式图标
    private ImageView mPayTypeIv;

    private TextView mProductAmountTv;

    private ImageView mQrCodeIv;

    //重新支付按钮的父布局
    private RelativeLayout mRepeatParentRl;

    private TextView mRepeatPayTv;

    //支付成功的父布局
    private RelativeLayout mPaySuccessRl;

    //支付成功后点击关闭界面
    private SupremeCustomButton mPaySuccessBt;

    //支付倒计时控件
    private LinearLayout mShowTimeParentLl;

    //二维码控件
    private LinearLayout mQRCodeParentLl;

    //付款详情丶二维码父容器
    private LinearLayout mDetailsQRCodeParent;

    //关闭图标父控件
    private RelativeLayout mCloseImageRl;

    private View mPlaceholderView;

    private RelativeLayout mMainRl;

    @Override
    void createPresenter() {
        // sendData can create the presenter before this runs; reusing it keeps the app link, pay
        // type and order id already set.
        if (mPresenter == null) {
            mPresenter = new PaySingleCodePresenter(this);
        }
    }

    @Override
    public void openView() {
        // The show event carries the presenter's pay route type in its action data map.
        ActionEventManager.sendPayEvent("event_pay_QR_window_show", "0", ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("", "", mPresenter.getPayRoutType())));
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void startLoading() {
    }

    @Override
    void initChildView(View view) {
        mCloseIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_close_iv"));
        mPayTypeTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_pay_type_name_tv"));
        mShowTimePreTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_pre_tv"));
        mShowTimeTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_tv"));
        mShowTimeBehindTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_behind_tv"));
        mProductNameTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_product_name_tv"));
        mPayTypeIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_type_im"));
        mProductAmountTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_amount_tv"));
        mQrCodeIv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_im"));
        mRepeatParentRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_repeat_parent_rl"));
        mRepeatPayTv = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_repeat_pay_tv"));
        mPaySuccessRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_success_parent"));
        mPaySuccessBt = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_result_button"));
        mShowTimeParentLl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_show_time_parent_ll"));
        mQRCodeParentLl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_parent_ll"));
        mCloseImageRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_close_rl"));
        mPlaceholderView = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_placeholder_view"));
        mMainRl = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_qrcode_main_rl"));
        mDetailsQRCodeParent = view.findViewById(ResUtils.getId(getActivity(), "supreme_pay_details_qrcode_parent"));
        initData();
        initListener();
    }

    private void initData() {
        String payType = mPresenter.getPayType();
        // The label is the same for every pay type; only the icon below differs.
        mPayTypeTv.setText("扫码支付");
        // payType must have been set through sendData; a value other than these two codes leaves
        // the layout's icon and only logs.
        if (payType.equals("1016")) {//微信扫码
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(), "supreme_pay_wechat_icon"));
        } else if (payType.equals("1015")) {//支付宝扫码
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(), "supreme_pay_alipay_icon"));
        } else {
            Logger.showLogD("未知支付方式");
        }
        // The product name comes from SdkManager's cache, while the price below comes from
        // PaySingleManager's cache.
        String text = String.format("商品信息：%s", SdkManager.getInstance().getPayCachesModel().getProductName());
        mProductNameTv.setText(text);
        // The price string is shown exactly as cached, with no formatting added.
        mProductAmountTv.setText(PaySingleManager.getInstance().getPayCachesModel().getPrice());
    }

    private void initListener() {
        mQrCodeIv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                //要先移除事件，否则会出现多次回调的问题
                mQrCodeIv.removeOnLayoutChangeListener(this);
                //拿到目前Imageview的宽度和高度，供我们在Presenter使用
                mPresenter.showQRCode(right - left, bottom - top);
            }
        });

        mRepeatPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendPayEvent("event_pay_QR_reorder_click", "0", ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("", "", mPresenter.getPayRoutType())));
                // pageClose runs on the presenter before the pay dialog is dismissed, so a fresh
                // order can be placed.
                mPresenter.pageClose();
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });
        // Widens the close icon's touch target through the base class helper, using 20 as its
        // amount.
        increaseClickableArea(mCloseIv, 20);
        mCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon goes through backPress so it obeys the same paid or not-paid rule
                // as the back key.
                backPress();
            }
        });
        mPaySuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点击成功界面，关闭整个支付界面
                onDestroy();
                // onDestroy sends the shut event first, then the whole single-pay dialog is
                // dismissed.
                PaySingleManager.getInstance().disMissPaySingleDialog();
            }
        });

        // Guarded because some layouts may have no details container with this id.
        if (this.mDetailsQRCodeParent != null) {
            mDetailsQRCodeParent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels;
                    //动态修改状态控件的视图大小
                    if (mDetailsQRCodeParent.getWidth() >= screenWidth) {//判断宽度是否超过屏幕宽度
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQRCodeParentLl.getLayoutParams();
                        layoutParams.width = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_200");
                        layoutParams.leftMargin = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_20");
                        mQRCodeParentLl.setLayoutParams(layoutParams);
                    }
                    // removeOnGlobalLayoutListener only exists from API 16, so older devices use
                    // the older method name. In both cases the resize check runs only on the first
                    // global layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mDetailsQRCodeParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        mDetailsQRCodeParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

        }

    }

    @Override
    public void backPress() {
        //监听返回键和页面关闭按钮
        if (mPresenter.isQRCodePaySuccess()) {//支付成功，关闭整个下单界面
            // After a successful payment there is nothing left to confirm, so the whole order
            // dialog closes.
            mPresenter.pageClose();
            PaySingleManager.getInstance().disMissPaySingleDialog();
        } else {
            //弹出提示弹框
            mPresenter.showLeaveQRCodePage();
        }
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Besides the base loading cleanup, the SDK dialog is dismissed here as well.
        DialogManager.getInstance().dismissSupremeDialog();
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_pay_qrcode_layout");
    }

    @Override
    public void sendData(Map<String, String> payInfo) {
        // This can run before createPresenter, so the presenter is built here to hold the values.
        if (mPresenter == null) {
            mPresenter = new PaySingleCodePresenter(this);
        }
        // Missing keys are passed on as null; initData then needs payType to be non-null.
        mPresenter.setAppLink(payInfo.get("appLink"));
        mPresenter.setPayType(payInfo.get("payType"));
        mPresenter.setOrderId(payInfo.get("orderId"));
    }

    @Override
    public void showQrcode(Drawable qrCodeImg) {
        mQrCodeIv.setBackground(qrCodeImg);
    }

    @Override
    public void showRepeatPay() {
        // Expiry blurs the QR code, shows the repeat-pay layer, hides the countdown, and turns the
        // trailing text into an expired notice.
        mPresenter.refreshQRCodeBlurRender();
        mRepeatParentRl.setVisibility(View.VISIBLE);
        mShowTimePreTv.setVisibility(View.GONE);
        mShowTimeTv.setVisibility(View.GONE);
        mShowTimeBehindTv.setText("订单已失效");
    }

    @Override
    public void success() {
        // Success hides the product name, countdown and QR code, leaving the success layout and
        // its close button.
        mPaySuccessBt.setVisibility(View.VISIBLE);
        mPaySuccessRl.setVisibility(View.VISIBLE);
        mProductNameTv.setVisibility(View.GONE);
        mShowTimeParentLl.setVisibility(View.GONE);
        mQRCodeParentLl.setVisibility(View.GONE);
    }

    @Override
    public void failed(String failedInfo) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void changeShowTime(String showTime) {
        // The text is shown exactly as the presenter formatted it.
        mShowTimeTv.setText(showTime);
    }


    @Override
    public void goToQRCodePage(Map<String, String> qrCodePayInfo) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
        // The shut event is sent after the presenter's onDestroy, so its route type is read from
        // the presenter after that cleanup.
        ActionEventManager.sendPayEvent("event_pay_QR_window_shut", "0", ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("", "", mPresenter.getPayRoutType())));
    }

    @Override
    public void hideViewForPay() {

    }

    @Override
    public void showViewForPay() {

    }
}
