package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PayView;
import com.fenletix.supremesdk.manager.SdkActionDelegate;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.PayTypeModel;
import com.fenletix.supremesdk.view.activity.BaseDialogView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cashier presenter: loads the pay types the server offers for the order, keeps the chosen type,
 * and asks the server to pay the order with it. The server's answer either settles the order
 * (result page, global callback 2000/2001) or gives an app link that the QR-code page shows.
 */
public class PayPresenter extends BasePresenter<PayView> {

    /** Pay types offered for the current order. Body: orderId, price, payType. */
    public static final String PAY_TYPES_ROUTE = "/pay/v2/payTypes";
    /** Pays the current order with the chosen type. Body: every field of the pay params. */
    public static final String PAY_ROUTE = "/pay/v2/pay";

    /** How many pay types the cashier shows before "other methods" is tapped. */
    private static final int SHORT_LIST_SIZE = 2;
    /** How long the cashier waits for the pay answer before it lets the user act again. */
    private static final int PAY_WAIT_MILLIS = 15 * 1000;
    private static final int ANIMATE_MILLIS = 300;

    /** Set while a pay request is out; cleared by the view's endLoading. */
    public boolean isPay = false;

    private final List<PayTypeModel> mItemDataList = new ArrayList<>();
    private final List<PayTypeModel> mItemAllDataList = new ArrayList<>();
    private String mPayType = "";
    /**
     * The pay type the game named for the order; when the server offers it, the order is a
     * single-pay order, paid at once on the single-pay QR page instead of through the cashier.
     */
    private String mSinglePayType = "";
    private boolean mViewDestroy = false;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mPayTimeout = new Runnable() {
        @Override
        public void run() {
            // No answer in time: give the cashier back to the user. A later answer is still
            // handled, because only the server can say whether the order was paid.
            if (isPay && !mViewDestroy) {
                mView.endLoading();
                mView.showViewForPay();
                SdkManager.getInstance().showToast(getActivity(), "支付请求超时，请稍后重试");
            }
        }
    };

    public PayPresenter(PayView view) {
        super(view);
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        String payType = SdkManager.getInstance().getPayCachesModel().getPayType();
        if (!TextUtils.isEmpty(payType)) {
            mPayType = payType;
            mSinglePayType = payType;
        }
        requestPayTypes();
    }

    /**
     * The short list the cashier shows. The view's adapter holds this very list, so it is only
     * ever changed in place.
     */
    public List<PayTypeModel> getItemDataList() {
        return mItemDataList;
    }

    public List<PayTypeModel> getItemAllDataList() {
        return mItemAllDataList;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }

    /**
     * The chosen pay type code (for example "1016" WeChat, "1015" Alipay), as reported in the
     * pay events.
     */
    public String getPayRoutType() {
        return mPayType;
    }

    public boolean isViewDestroy() {
        return mViewDestroy;
    }

    public void setViewDestroy(boolean viewDestroy) {
        mViewDestroy = viewDestroy;
    }

    /**
     * Width in pixels of the landscape placeholder beside the pay panel: half the screen, so the
     * panel takes the other half.
     */
    public int getPageOffSetValue() {
        return getActivity().getResources().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * Slides the pay panel in: from the right edge in landscape, from the bottom in portrait.
     */
    public void showViewWithAnimate(View view, boolean landscape) {
        TranslateAnimation animation;
        if (landscape) {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        } else {
            animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        }
        animation.setDuration(ANIMATE_MILLIS);
        view.startAnimation(animation);
    }

    /**
     * Starts the wait for the pay answer (the view calls it when the pay loading starts).
     */
    public void beginTimer() {
        cancelTimer();
        mHandler.postDelayed(mPayTimeout, PAY_WAIT_MILLIS);
    }

    public void cancelTimer() {
        mHandler.removeCallbacks(mPayTimeout);
    }

    /**
     * Asks the server to pay the current order with the chosen type. Only the server's answer
     * settles the order: "paid" and "failed" end the cashier, "unpaid" with an app link opens the
     * QR-code page for it.
     */
    public void pay() {
        if (isPay) {
            showFastClick();
            return;
        }
        if (TextUtils.isEmpty(mPayType)) {
            SdkManager.getInstance().showToast(getActivity(), "请选择支付方式");
            return;
        }
        isPay = true;
        final String payType = mPayType;
        Map<String, String> params = getOrderParams();
        params.put("roleName", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getRoleName()));
        params.put("productName", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getProductName()));
        params.put("extension", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getExtension()));
        params.put("notifyUrl", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getNotifyUrl()));
        params.put("payType", payType);
        mView.hideViewForPay();
        mView.startLoadingWitchContent("正在支付...", PAY_WAIT_MILLIS);
        HttpHelperV2.getInstance().postPayRequest(PAY_ROUTE, params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                finishPayWait();
                int code = jsonObject.getInt("code");
                String msg = jsonObject.optString("msg");
                if (code != 0) {
                    payFailed(SdkActionDelegate.showCodeOrMessage(msg, code));
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                String status = data.optString("status");
                String appLink = data.optString("appLink");
                if ("paid".equals(status)) {
                    paySuccess(data, payType);
                } else if ("failed".equals(status)) {
                    payFailed(TextUtils.isEmpty(data.optString("reason")) ? "支付失败" : data.optString("reason"));
                } else if ("unpaid".equals(status) && !TextUtils.isEmpty(appLink)) {
                    if (mViewDestroy) {
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    map.put("appLink", appLink);
                    map.put("payType", TextUtils.isEmpty(data.optString("payType")) ? payType : data.optString("payType"));
                    map.put("orderId", TextUtils.isEmpty(data.optString("orderId"))
                            ? nullToEmpty(SdkManager.getInstance().getPayCachesModel().getOrderId()) : data.optString("orderId"));
                    if (payType.equals(mSinglePayType)) {
                        map.put("single", "1");
                    }
                    mView.goToQRCodePage(map);
                } else {
                    payFailed("支付失败");
                }
            }

            @Override
            public void failed(int code, String msg) {
                finishPayWait();
                payFailed(SdkActionDelegate.showCodeOrMessage(msg, code));
            }
        });
    }

    /**
     * Loads the pay types for the order. Each item of data.payTypes is {payType, name}; the game's
     * own pay type, when it is offered, goes first and is chosen.
     */
    private void requestPayTypes() {
        HttpHelperV2.getInstance().getPayRequest(PAY_TYPES_ROUTE, getOrderParams(), new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                int code = jsonObject.getInt("code");
                String msg = jsonObject.optString("msg");
                if (code != 0) {
                    showToastIfAlive(SdkActionDelegate.showCodeOrMessage(msg, code));
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray types = data == null ? null : data.optJSONArray("payTypes");
                List<PayTypeModel> all = new ArrayList<>();
                for (int i = 0; types != null && i < types.length(); i++) {
                    JSONObject item = types.optJSONObject(i);
                    if (item == null || TextUtils.isEmpty(item.optString("payType"))) {
                        continue;
                    }
                    PayTypeModel model = new PayTypeModel();
                    model.type = item.optString("payType");
                    model.name = item.optString("name");
                    if (model.type.equals(mPayType)) {
                        all.add(0, model);
                    } else {
                        all.add(model);
                    }
                }
                if (all.isEmpty()) {
                    showToastIfAlive("暂无可用的支付方式");
                    return;
                }
                all.get(0).isChoose = true;
                mPayType = all.get(0).type;
                mItemAllDataList.clear();
                mItemAllDataList.addAll(all);
                mItemDataList.clear();
                mItemDataList.addAll(all.subList(0, Math.min(SHORT_LIST_SIZE, all.size())));
                refreshPayTypeList();
                if (mPayType.equals(mSinglePayType)) {
                    pay();
                }
            }

            @Override
            public void failed(int code, String msg) {
                showToastIfAlive(SdkActionDelegate.showCodeOrMessage(msg, code));
            }
        });
    }

    /**
     * Redraws the pay-type list of the page and shows "other methods" when the short list hides
     * some types.
     */
    private void refreshPayTypeList() {
        if (mViewDestroy || !(mView instanceof BaseDialogView)) {
            return;
        }
        View root = ((BaseDialogView<?, ?>) mView).getRootView();
        if (root == null) {
            return;
        }
        View listView = root.findViewById(ResUtils.getId(getActivity(), "supreme_pay_type_list"));
        if (listView instanceof ListView) {
            ListAdapter adapter = ((ListView) listView).getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
        View others = root.findViewById(ResUtils.getId(getActivity(), "supreme_pay_others_parent"));
        if (others != null) {
            others.setVisibility(mItemAllDataList.size() > mItemDataList.size() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fields naming the order; a fresh map each time, because the request adds its sign to it.
     */
    private Map<String, String> getOrderParams() {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getOrderId()));
        params.put("price", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getPrice()));
        return params;
    }

    private void finishPayWait() {
        cancelTimer();
        if (!mViewDestroy) {
            mView.endLoading();
        }
    }

    /**
     * The server settled the order as paid: the result page opens and the game hears 2000 even if
     * the cashier was closed meanwhile, since the money has moved.
     */
    private void paySuccess(JSONObject data, String payType) {
        JSONObject message = new JSONObject();
        try {
            message.put("orderId", TextUtils.isEmpty(data.optString("orderId"))
                    ? nullToEmpty(SdkManager.getInstance().getPayCachesModel().getOrderId()) : data.optString("orderId"));
            message.put("payType", payType);
            message.put("price", TextUtils.isEmpty(data.optString("price"))
                    ? nullToEmpty(SdkManager.getInstance().getPayCachesModel().getPrice()) : data.optString("price"));
            message.put("extension", nullToEmpty(SdkManager.getInstance().getPayCachesModel().getExtension()));
        } catch (JSONException e) {
            Logger.showLogD("pay success message error: " + e.getMessage());
        }
        mView.success();
        SdkManager.getInstance().getGlobalCallBack().onResult(2000, message.toString());
    }

    /**
     * A closed cashier has already reported 2002, so a failure is reported only while it is open.
     */
    private void payFailed(String errorMsg) {
        if (mViewDestroy) {
            return;
        }
        mView.failed(errorMsg);
        SdkManager.getInstance().getGlobalCallBack().onResult(2001, errorMsg);
    }

    private void showToastIfAlive(String msg) {
        if (!mViewDestroy) {
            SdkManager.getInstance().showToast(getActivity(), msg);
        }
    }

    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
