/*
 * Shows a QR-code payment dialog whose state lives in a PayCodePresenter. sendData stores the app
 * link, pay type and order id on the presenter. initChildView then binds the views and fills the
 * header from that pay type and the cached product data. The first layout of the QR image passes
 * its pixel size to the presenter so it can render the code, and the presenter later drives the
 * view through showQrcode, changeShowTime, showRepeatPay and success. Leaving goes through
 * backPress, and window show and shut events are reported with the order id and route type.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.PayCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.Map;

public class PayCodeDialogView extends BaseDialogView<PayCodeView, PayCodePresenter> implements PayCodeView {

    private ImageView mCloseIv; // 关闭按钮
    private TextView mPayTypeTv; // 支付方式名
    private TextView mShowTimePreTv; // 剩余时间前缀
    private TextView mShowTimeTv; // 剩余时分
    private TextView mShowTimeBehindTv; // 剩余时间后缀
    private TextView mProductNameTv; // 商品信息
    private ImageView mPayTypeIv; // 支付方式小Icon
    private TextView mProductAmountTv; // 商品金额
    private ImageView mQrCodeIv; // 二维码
    private RelativeLayout mRepeatParentRl; // 重新发起支付父布局
    private TextView mRepeatPayTv;  // 重新发起支付按钮
    private RelativeLayout mPaySuccessRl; // 支付完成父布局
    private SupremeCustomButton mPaySuccessBt; // 支付完成按钮

    private LinearLayout mShowTimeParentLl; // 显示时间父布局
    private LinearLayout mQRCodeParentLl; // 二维码父布局

    private RelativeLayout mCloseImageRl;
    /**
     * Left at its layout width in portrait; in landscape openView widens it to the presenter's
     * page offset.
     */
    private View mPlaceholderView;
    private RelativeLayout mMainRl;
    /**
     * May be absent from the layout, so initListener null-checks it before observing its layout.
     */
    private LinearLayout mDetailsQRCodeParent;
    @Override
    void createPresenter() {
        // Only creates a presenter when none exists, because sendData may already have built one
        // and stored the order data on it; replacing it here would drop that data.
        if(mPresenter == null){
            mPresenter = new PayCodePresenter(this);
        }
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(),"supreme_fragment_pay_qrcode_layout");
    }

    @Override
    public void hideViewForPay() {

    }

    @Override
    public void showViewForPay() {

    }

    @Override
    public void goToQRCodePage(Map<String, String> map) {

    }

    @Override
    public void sendData(Map<String, String> map) {
        // sendData can run before createPresenter, so the setters need a presenter to write to;
        // createPresenter's null check then keeps this instance.
        if(mPresenter == null){
            mPresenter = new PayCodePresenter(this);
        }
        // map.get returns null for a missing key, and a null payType makes initData throw when it
        // calls equals.
        mPresenter.setAppLink(map.get("appLink"));
        mPresenter.setPayType(map.get("payType"));
        mPresenter.setOrderId(map.get("orderId"));
    }


    @Override
    public void showQrcode(Drawable drawable) {
        // Set as the background rather than the image, so the drawable is drawn stretched to the
        // view's bounds.
        mQrCodeIv.setBackground(drawable);

    }

    @Override
    public void showRepeatPay() {
        // An expired order blurs the QR code through the presenter and shows the repeat overlay;
        // the countdown prefix and value are hidden, and the suffix label is reused for the expiry
        // text.
        mPresenter.refreshQRCodeBlurRender();
        mRepeatParentRl.setVisibility(View.VISIBLE);
        mShowTimePreTv.setVisibility(View.GONE);
        mShowTimeTv.setVisibility(View.GONE);
        mShowTimeBehindTv.setText("订单已失效");
    }

    @Override
    public void success() {
        // After payment the product line, countdown and QR area are hidden and the success layout
        // is shown; its button only dismisses the pay dialog.
        mPaySuccessBt.setVisibility(View.VISIBLE);
        mPaySuccessRl.setVisibility(View.VISIBLE);
        mProductNameTv.setVisibility(View.GONE);
        mShowTimeParentLl.setVisibility(View.GONE);
        mQRCodeParentLl.setVisibility(View.GONE);
    }

    @Override
    public void failed(String errorMsg) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void changeShowTime(String time) {
        mShowTimeTv.setText(time);
    }

    @Override
    public void openView() {
        ActionEventManager.sendPayEvent("event_pay_QR_window_show", "0",
                ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("",mPresenter.getOrderId(),mPresenter.getPayRoutType())));
        int ori = getActivity().getResources().getConfiguration().orientation; //获取屏幕方向
        // Only landscape changes the placeholder; in portrait its layout width stays as inflated.
        if(ori == Configuration.ORIENTATION_LANDSCAPE){//横屏
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void backPress() {
        // Until the presenter reports success, back asks it to show the leave-page prompt instead
        // of closing; after success it closes the page and dismisses the pay dialog straight away.
        if(!mPresenter.isQRCodePaySuccess()){
            mPresenter.showLeaveQRCodePage();
        }else {
            mPresenter.pageClose();
            DialogManager.getInstance().disMissSupremePayDialog();
        }

    }

    @Override
    void initChildView(View view) {
        mCloseIv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_close_iv"));
        mPayTypeTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_pay_type_name_tv"));
        mShowTimePreTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_pre_tv"));
        mShowTimeTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_tv"));
        mShowTimeBehindTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_behind_tv"));
        mProductNameTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_product_name_tv"));
        mPayTypeIv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_type_im"));
        mProductAmountTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_amount_tv"));
        mQrCodeIv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_im"));
        mRepeatParentRl = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_repeat_parent_rl"));
        mRepeatPayTv = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_repeat_pay_tv"));
        mPaySuccessRl = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_success_parent"));
        mPaySuccessBt = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_result_button"));
        mShowTimeParentLl = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_show_time_parent_ll"));
        mQRCodeParentLl = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_parent_ll"));
        mCloseImageRl= view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_close_rl"));
        mPlaceholderView= view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_placeholder_view"));
        mMainRl = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_qrcode_main_rl"));
        mDetailsQRCodeParent = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_details_qrcode_parent"));
        // Both helpers read the fields found above, so they must run after every findViewById.
        initData();
        initListener();
    }

    private void initData() {
        // The pay type must already be set, normally by sendData, before views are bound, because
        // equals is called on it directly.
        String payType = mPresenter.getPayType();
        mPayTypeTv.setText("扫码支付");
        // The pay-type code selects the icon resource; any other code leaves the icon as laid out
        // and only logs.
        if(payType.equals("1016")) {//微信
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(),"supreme_pay_wechat_icon"));
        }else if(payType.equals("1015")){//支付宝
            mPayTypeIv.setImageResource(ResUtils.getDrawableId(getActivity(),"supreme_pay_alipay_icon"));
        }else {
            Logger.showLogD("未知支付方式");
        }

        // String.format writes a null product name as the text "null" after the label prefix.
        String productName = String.format("%s%s","商品信息：", SdkManager.getInstance().getPayCachesModel().getProductName());
        mProductNameTv.setText(productName);
        mProductAmountTv.setText(SdkManager.getInstance().getPayCachesModel().getPrice());
    }

    private void initListener() {
        mQrCodeIv.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener removes itself on its first call, so the QR is rendered once at its
                // first laid-out size; for example left 0 and right 400 give a width of 400 px.
                mQrCodeIv.removeOnLayoutChangeListener(this);
                mPresenter.showQRCode(right - left, bottom - top);
            }
        });
        mRepeatPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-ordering reports its event with an empty order id, then closes the page and
                // dismisses the whole pay dialog.
                ActionEventManager.sendPayEvent("event_pay_QR_reorder_click", "0",
                        ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("","",mPresenter.getPayRoutType())));
                mPresenter.pageClose();
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });
        increaseClickableArea(mCloseIv, 20);
        // Clicks land on the close container rather than the icon, and take the same path as the
        // back key.
        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });
        mPaySuccessBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.getInstance().disMissSupremePayDialog();
            }
        });

        // Runs once after the first global layout. If the details container is at least as wide as
        // the screen (for example both 1080 px), the QR column gets a fixed dp_200 width and a
        // dp_20 left margin. The listener then removes itself, using the older method name before
        // Jelly Bean.
        if( mDetailsQRCodeParent != null) {
           mDetailsQRCodeParent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int widthPex = getActivity().getResources().getDisplayMetrics().widthPixels;
                        if (mDetailsQRCodeParent.getWidth() >= widthPex) {
                            // The cast only holds while the QR parent sits inside a LinearLayout.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mQRCodeParentLl.getLayoutParams();
                            layoutParams.width = ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_200");
                            layoutParams.leftMargin =  ResUtils.getDimenValue(getActivity(), "supreme_sdk_dp_20");
                            mQRCodeParentLl.setLayoutParams(layoutParams);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mDetailsQRCodeParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mDetailsQRCodeParent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            );
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is destroyed first, then the shut event pairs with the show event sent in
        // openView and still reads the order id from it.
        mPresenter.onDestroy();
        ActionEventManager.sendPayEvent("event_pay_QR_window_shut", "0",
                ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("",mPresenter.getOrderId(),mPresenter.getPayRoutType())));
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Also dismisses the DialogManager's separate supreme dialog, beyond what the base
        // endLoading does.
        DialogManager.getInstance().dismissSupremeDialog();
    }
}
