package com.fenletix.supremesdk.presenter;

import com.fenletix.supremesdk.listener.PayView;

/**
 * Holds what the pay result page shows: whether the order was paid and, for a failure, the
 * server's error message.
 */
public class PayResultPresenter extends BasePresenter<PayView> {

    private boolean mPaySuccess = false;
    private String mErrorMessage;

    public PayResultPresenter(PayView view) {
        super(view);
    }

    public boolean isPaySuccess() {
        return mPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        mPaySuccess = paySuccess;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    /**
     * Width in pixels of the landscape placeholder beside the result panel: half the screen, as on
     * the cashier page.
     */
    public int getPageOffSetValue() {
        return getActivity().getResources().getDisplayMetrics().widthPixels / 2;
    }
}
