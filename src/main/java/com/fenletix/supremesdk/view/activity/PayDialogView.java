/*
 * Shows the payment-method chooser backed by a PayPresenter. initChildView fills product, role and
 * price from the cached pay model and lists the presenter's pay types, with an options row that
 * swaps in the full list. It also wires the choice, pay, close and options clicks. The pay button
 * stores the chosen type and calls pay. success and failed dismiss this dialog and open a result
 * page, unless onDestroy has marked the view destroyed; goToQRCodePage destroys this view and
 * opens a QR page. isCancelCall makes the cancel callback reach the SDK's global callback at most
 * once.
 */
package com.fenletix.supremesdk.view.activity;

import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.ListItemChooseListener;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.manager.ViewManager;
import com.fenletix.supremesdk.presenter.PayPresenter;
import com.fenletix.supremesdk.view.adapter.PayTypeAdapter;
import com.fenletix.supremesdk.view.widget.SupremeCustomButton;

import java.util.HashMap;
import java.util.Map;

public class PayDialogView extends BaseDialogView<PayView, PayPresenter>
        implements PayView {

    private ListView mListView; //支付方式List
    private TextView mProductText; //商品名
    private TextView mRoleText; //角色名
    private TextView mAmountText; //支付多少钱
    private TextView mProductNameText;
    private TextView mRoleNameText;
    private TextView mAmountNameText;
    /**
     * Set on the first cancel and never reset, so repeated cancels only dismiss the dialog again.
     */
    private boolean isCancelCall = false;
    private SupremeCustomButton mPayButton; //吊起第三方支付按钮
    private RelativeLayout mPayOthersParent;
    private ConstraintLayout mMainRl;
    private RelativeLayout mCloseImageRl;
    private View mPlaceholderView;

    @Override
    void createPresenter() {
        mPresenter = new PayPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(),"supreme_fragment_pay_layout_constraint");
    }

    @Override
    public void success() {
        // Once onDestroy has set the destroyed flag (close or switch to a QR page), late results
        // are dropped instead of opening a result page.
        if(mPresenter.isViewDestroy()){
            return;
        }
        DialogManager.getInstance().disMissSupremePayDialog();
        Map<String, String> map = new HashMap<>();
        // "0" marks success here; failed sends "1" together with the error message.
        map.put("payResult", "0");
        ViewManager.getInstance().showPayResultPage(map);

    }

    @Override
    public void failed(String errorMsg) {
        if(mPresenter.isViewDestroy()){
            return;
        }
        DialogManager.getInstance().disMissSupremePayDialog();
        Map<String, String> map = new HashMap<>();
        map.put("payResult", "1");
        map.put("errorMessage",errorMsg);
        ViewManager.getInstance().showPayResultPage(map);
    }

    @Override
    public void cancel() {
        // Dismissal happens on every call; only the 2002 callback is limited to the first call.
        DialogManager.getInstance().disMissSupremePayDialog();
        if(!isCancelCall) {
            SdkManager.getInstance().getGlobalCallBack().onResult(2002,
                    ResUtils.getString(getActivity(),"pay_cancel"));
        }
        isCancelCall = true;
    }

    @Override
    public void goToQRCodePage(Map<String, String> map) {
        // Destroying first cancels the timer, sends the shut event and sets the destroyed flag, so
        // a late success or failed does nothing. A "single" value of "1" opens the single-code
        // page, and a missing key opens the QR page.
        onDestroy();
        if ("1".equals(map.get("single"))) {
            ViewManager.getInstance().showPaySingleCodePage(map);
        } else {
            ViewManager.getInstance().showQRCodePage(map);
        }
    }

    @Override
    public void hideViewForPay() {
        // Posted through SdkManager's runOnUiThread so callers on other threads can use it; only
        // landscape hides the main panel and placeholder, and in portrait it does nothing.
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ori = getActivity().getResources().getConfiguration().orientation; //获取屏幕方向
                if(ori == Configuration.ORIENTATION_LANDSCAPE){
                    mMainRl.setVisibility(View.INVISIBLE);
                    mPlaceholderView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void showViewForPay() {
        SdkManager.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int ori = getActivity().getResources().getConfiguration().orientation; //获取屏幕方向
                if(ori == Configuration.ORIENTATION_LANDSCAPE){
                    mMainRl.setVisibility(View.VISIBLE);
                    mPlaceholderView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void startLoading() {
        // Does not call super. It only schedules endLoading 5000 ms later on a Handler bound to
        // the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                endLoading();
            }
        },5000);
    }

    @Override
    public void startLoadingWitchContent(String content, int waitMillis) {
        super.startLoadingWitchContent(content, waitMillis);
        // Starts the presenter's timer together with the loading content; onDestroy cancels it.
        mPresenter.beginTimer();
    }

    @Override
    public void endLoading() {
        super.endLoading();
        // Restores visibility in any orientation, undoing hideViewForPay, and clears the
        // presenter's isPay flag after dismissing the loading dialog.
        mMainRl.setVisibility(View.VISIBLE);
        mPlaceholderView.setVisibility(View.VISIBLE);
        DialogManager.getInstance().dismissSupremeDialog();
        mPresenter.isPay = false;
    }

    @Override
    public void backPress() {
        // Back only cancels; unlike the close area, it does not call onDestroy first.
        cancel();
    }

    @Override
    public void openView() {
        ActionEventManager.sendPayEvent("event_pay_window_show", "0",
                ActionEventManager.getEventRespData());
        int ori = getActivity().getResources().getConfiguration().orientation; //获取屏幕方向
        if(ori == Configuration.ORIENTATION_LANDSCAPE){//横屏
            // Landscape animates the panel with true and sets the placeholder width to the page
            // offset; portrait only animates with false.
            mPresenter.showViewWithAnimate(mMainRl, true);
            ViewGroup.LayoutParams layoutParams = mPlaceholderView.getLayoutParams();
            layoutParams.width = mPresenter.getPageOffSetValue();
            mPlaceholderView.setLayoutParams(layoutParams);
        }else {
            mPresenter.showViewWithAnimate(mMainRl, false);
        }
    }

    @Override
    public void init(View view) {
        super.init(view);
    }

    @Override
    void initChildView(View view) {
        mPayButton = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_last_button"));
        mProductText = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_product_details_text"));
        mProductText.setText(SdkManager.getInstance().getPayCachesModel().getProductName());
        mRoleText = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_role_details_text"));
        mRoleText.setText(SdkManager.getInstance().getPayCachesModel().getRoleName());
        mAmountText = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_amount_details_text"));
        // The price is shown with a leading currency sign; product and role names are set as
        // cached.
        mAmountText.setText("￥" + SdkManager.getInstance().getPayCachesModel().getPrice());
        mProductNameText = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_product_details_name_text"));
        mRoleNameText = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_role_details_name_text"));
        mAmountNameText = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_amount_details_name_text"));
        mCloseImageRl= view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_close_image_rl"));
        mPlaceholderView= view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_placeholder_view"));
        mListView = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_type_list"));
        mPayOthersParent = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_others_parent"));
        mMainRl = view.findViewById(ResUtils.getId(getActivity(),"supreme_pay_main_cl"));

        // When the visible list is as long as the full list (for example 3 and 3), there is
        // nothing more to reveal, so the options row is hidden.
        if(mPresenter.getItemAllDataList().size() == mPresenter.getItemDataList().size()){
            mPayOthersParent.setVisibility(View.GONE);
        }

        final PayTypeAdapter adapter = new PayTypeAdapter(getActivity(), mPresenter.getItemDataList());
        mListView.setAdapter(adapter);
        adapter.setItemChooseListener(new ListItemChooseListener() {
            @Override
            public void choosePosition(int position) {
                // Choosing stores the pay type at once and marks only the tapped item as chosen
                // before redrawing.
                mPresenter.setPayType(mPresenter.getItemDataList().get(position).type);
                ActionEventManager.sendPayEvent("event_pay_payment_choose", "0",
                        ActionEventManager.getEventRespData(ActionEventManager.getPayActionDataMap("","",mPresenter.getPayRoutType())));
                for(int i = 0; i < mPresenter.getItemDataList().size(); i++){
                    if(position == i){
                        mPresenter.getItemDataList().get(i).isChoose = true;
                    }else {
                        mPresenter.getItemDataList().get(i).isChoose = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        mPayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The button acts as a finish button when its shown text equals the
                    // pay_result_button_text string; then it reports finish and dismisses the
                    // dialog.
                    if(mPayButton.getText().toString().equals(ResUtils.getString(getActivity(),"pay_result_button_text"))) {
                        ActionEventManager.sendPayEvent("event_pay_finish_click", "0",
                                ActionEventManager.getEventRespData());
                        DialogManager.getInstance().disMissSupremePayDialog();
                    }else {
                        // With no listed methods, the click does nothing.
                        if(mPresenter.getItemDataList().isEmpty()){
                            return;
                        }
                        // Copies the chosen item's type; if several are marked the last wins, and
                        // if none is marked the earlier pay type stays.
                        for(int i = 0; i < mPresenter.getItemDataList().size(); i++){
                            if(mPresenter.getItemDataList().get(i).isChoose){
                                mPresenter.setPayType(mPresenter.getItemDataList().get(i).type);
                            }
                        }
                        mPresenter.pay();
                    }
            }
        });

        mCloseImageRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Destroys first so late results are ignored, then cancel dismisses and sends the
                // cancel callback once.
                onDestroy();
                cancel();
            }
        });

        mPayOthersParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionEventManager.sendPayEvent("event_pay_options_click", "0",
                        ActionEventManager.getEventRespData());
                // The shown list is emptied and refilled with every method, the adapter is
                // refreshed, and the row hides because it cannot expand further.
                mPresenter.getItemDataList().clear();
                mPresenter.getItemDataList().addAll(mPresenter.getItemAllDataList());
                adapter.notifyDataSetChanged();
                mPayOthersParent.setVisibility(View.GONE);
            }
        });
    }

    private void addChangeParentAndChildListener(TextView parent, TextView child, RelativeLayout view){
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer started in startLoadingWitchContent, sends the shut event, dismisses
        // any loading dialog and sets the flag checked by success and failed.
        mPresenter.cancelTimer();
        ActionEventManager.sendPayEvent("event_pay_window_shut", "0",
                ActionEventManager.getEventRespData());
        DialogManager.getInstance().dismissSupremeDialog();
        mPresenter.setViewDestroy(true);
    }
}
