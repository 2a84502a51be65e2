package com.fenletix.supremesdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenletix.supremesdk.common.HttpHelperV2;
import com.fenletix.supremesdk.common.Logger;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.listener.PackNetCallBack;
import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * QR-code pay page presenter: renders the order's app link as a QR code, counts down to the
 * order's expiry and polls the server for the order's status until it is paid or expired. Only the
 * server's status answer marks the order paid.
 */
public class PayCodePresenter extends BasePresenter<PayCodeView> {

    /** Status of one order. Body: orderId, payType. */
    public static final String PAY_STATUS_ROUTE = "/pay/v2/status";

    /** Shown until the first status answer gives the order's own remaining time. */
    private static final int DEFAULT_EXPIRE_SECONDS = 15 * 60;
    private static final int POLL_INTERVAL_MILLIS = 2000;
    private static final int TICK_MILLIS = 1000;
    /** Side of the QR image when the view has no laid-out size yet. */
    private static final int DEFAULT_QR_SIZE = 400;
    /** The blurred QR image is drawn from an image this many times smaller. */
    private static final int BLUR_FACTOR = 8;
    private static final String ORDER_EXPIRED_MESSAGE = "订单已失效";

    private String mAppLink;
    private String mPayType;
    private String mOrderId;
    private boolean mPaySuccess = false;
    /** A final result (paid, failed/expired or left) has been reported to the game. */
    private boolean mFinished = false;
    /** The page is closing: timers stop and late answers are dropped. */
    private boolean mClosed = false;
    private boolean mStatusRequesting = false;
    private boolean mCountdownOver = false;
    private int mRemainSeconds = DEFAULT_EXPIRE_SECONDS;
    private Bitmap mQRCodeBitmap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mClosed || mFinished) {
                return;
            }
            mView.changeShowTime(formatTime(mRemainSeconds));
            if (mRemainSeconds <= 0) {
                // The order's time is up; one last status answer decides between paid and expired.
                mCountdownOver = true;
                requestStatus();
                return;
            }
            mRemainSeconds--;
            mHandler.postDelayed(this, TICK_MILLIS);
        }
    };

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            requestStatus();
        }
    };

    public PayCodePresenter(PayCodeView view) {
        super(view);
    }

    /**
     * Starts the countdown and the status polling. Both run from the main looper after the page
     * has been built, since the page looks up its views after this call.
     */
    @Override
    public void init(Activity activity) {
        super.init(activity);
        mHandler.post(mTick);
        mHandler.postDelayed(mPoll, POLL_INTERVAL_MILLIS);
    }

    public void setAppLink(String appLink) {
        mAppLink = appLink;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }

    public String getPayType() {
        return mPayType;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getOrderId() {
        return mOrderId;
    }

    /**
     * The pay type code of the order, as reported in the pay events.
     */
    public String getPayRoutType() {
        return mPayType;
    }

    /**
     * Width in pixels of the landscape placeholder beside the QR panel: half the screen, as on the
     * cashier page.
     */
    public int getPageOffSetValue() {
        return getActivity().getResources().getDisplayMetrics().widthPixels / 2;
    }

    public boolean isQRCodePaySuccess() {
        return mPaySuccess;
    }

    /**
     * Renders the app link as a QR code of the given size in pixels and hands it to the page.
     */
    public void showQRCode(int width, int height) {
        if (TextUtils.isEmpty(mAppLink)) {
            Logger.showLogD("qrcode app link is empty");
            return;
        }
        int w = width > 0 ? width : DEFAULT_QR_SIZE;
        int h = height > 0 ? height : DEFAULT_QR_SIZE;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(mAppLink, BarcodeFormat.QR_CODE, w, h, hints);
            int mw = matrix.getWidth();
            int mh = matrix.getHeight();
            int[] pixels = new int[mw * mh];
            for (int y = 0; y < mh; y++) {
                for (int x = 0; x < mw; x++) {
                    pixels[y * mw + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, mw, 0, 0, mw, mh);
            mQRCodeBitmap = bitmap;
            // An order that expired before the first layout shows its code blurred at once.
            if (mFinished && !mPaySuccess) {
                refreshQRCodeBlurRender();
            } else {
                mView.showQrcode(new BitmapDrawable(getActivity().getResources(), bitmap));
            }
        } catch (WriterException | IllegalArgumentException e) {
            Logger.showLogD("qrcode encode error: " + e.getMessage());
        }
    }

    /**
     * Shows the QR code blurred (drawn from a much smaller copy), so an expired code can no longer
     * be scanned.
     */
    public void refreshQRCodeBlurRender() {
        if (mQRCodeBitmap == null) {
            return;
        }
        int w = mQRCodeBitmap.getWidth();
        int h = mQRCodeBitmap.getHeight();
        Bitmap small = Bitmap.createScaledBitmap(mQRCodeBitmap, Math.max(1, w / BLUR_FACTOR),
                Math.max(1, h / BLUR_FACTOR), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, w, h, true);
        mView.showQrcode(new BitmapDrawable(getActivity().getResources(), blurred));
    }

    /**
     * Asks before leaving an unpaid order. Leaving closes the pay page and reports the pay as
     * cancelled (2002); an order already failed or expired closes without a prompt.
     */
    public void showLeaveQRCodePage() {
        if (mFinished) {
            pageClose();
            closePayPage();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("订单尚未完成支付，确定要离开吗？")
                .setNegativeButton("继续支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        pageClose();
                        if (!mFinished) {
                            mFinished = true;
                            SdkManager.getInstance().getGlobalCallBack().onResult(2002,
                                    ResUtils.getString(getActivity(), "pay_cancel"));
                        }
                        closePayPage();
                    }
                })
                .show();
    }

    /**
     * The page is closing: the countdown and the polling stop.
     */
    public void pageClose() {
        mClosed = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the timers; the order id and pay type stay readable for the page's shut event.
     */
    @Override
    public void onDestroy() {
        pageClose();
        super.onDestroy();
    }

    /**
     * Closes the dialog hosting this page.
     */
    protected void closePayPage() {
        DialogManager.getInstance().disMissSupremePayDialog();
    }

    private void requestStatus() {
        if (mClosed || mFinished || mStatusRequesting) {
            return;
        }
        if (TextUtils.isEmpty(mOrderId)) {
            Logger.showLogD("qrcode order id is empty, no status to ask for");
            return;
        }
        mStatusRequesting = true;
        mHandler.removeCallbacks(mPoll);
        Map<String, String> params = new HashMap<>();
        params.put("orderId", mOrderId);
        params.put("payType", mPayType == null ? "" : mPayType);
        HttpHelperV2.getInstance().getPayRequest(PAY_STATUS_ROUTE, params, new PackNetCallBack() {
            @Override
            public void success(JSONObject jsonObject) throws JSONException {
                mStatusRequesting = false;
                if (mClosed || mFinished) {
                    return;
                }
                JSONObject data = jsonObject.optJSONObject("data");
                if (jsonObject.optInt("code", -1) == 0 && data != null) {
                    String status = data.optString("status");
                    if ("paid".equals(status)) {
                        onPaid(data);
                        return;
                    }
                    if ("failed".equals(status) || "expired".equals(status)) {
                        onExpired("failed".equals(status) && !TextUtils.isEmpty(data.optString("reason"))
                                ? data.optString("reason") : ORDER_EXPIRED_MESSAGE);
                        return;
                    }
                    if (data.has("expireIn")) {
                        // The server's clock decides: time it still grants restarts a countdown
                        // that ran out here.
                        mRemainSeconds = Math.max(0, data.optInt("expireIn", mRemainSeconds));
                        if (mCountdownOver && mRemainSeconds > 0) {
                            mCountdownOver = false;
                            mHandler.post(mTick);
                        }
                    }
                }
                nextPoll();
            }

            @Override
            public void failed(int code, String msg) {
                mStatusRequesting = false;
                if (mClosed || mFinished) {
                    return;
                }
                Logger.showLogD("qrcode status request failed: " + code + " " + msg);
                nextPoll();
            }
        });
    }

    private void nextPoll() {
        if (mCountdownOver) {
            onExpired(ORDER_EXPIRED_MESSAGE);
        } else {
            mHandler.postDelayed(mPoll, POLL_INTERVAL_MILLIS);
        }
    }

    private void onPaid(JSONObject data) {
        mPaySuccess = true;
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        JSONObject message = new JSONObject();
        try {
            message.put("orderId", mOrderId);
            message.put("payType", mPayType == null ? "" : mPayType);
            if (!TextUtils.isEmpty(data.optString("price"))) {
                message.put("price", data.optString("price"));
            }
        } catch (JSONException e) {
            Logger.showLogD("qrcode paid message error: " + e.getMessage());
        }
        mView.success();
        SdkManager.getInstance().getGlobalCallBack().onResult(2000, message.toString());
    }

    /**
     * The order can no longer be paid: the page offers a new order and the game hears 2001.
     */
    private void onExpired(String message) {
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        mView.showRepeatPay();
        SdkManager.getInstance().getGlobalCallBack().onResult(2001, message);
    }

    private static String formatTime(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
