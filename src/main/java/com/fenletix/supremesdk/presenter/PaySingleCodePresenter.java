package com.fenletix.supremesdk.presenter;

import com.fenletix.supremesdk.listener.PayCodeView;
import com.fenletix.supremesdk.manager.PaySingleManager;

/**
 * QR-code pay page presenter of the single-machine pay flow: the same code, countdown and status
 * polling as {@link PayCodePresenter}, but its page lives in the single-pay dialog.
 */
public class PaySingleCodePresenter extends PayCodePresenter {

    public PaySingleCodePresenter(PayCodeView view) {
        super(view);
    }

    @Override
    protected void closePayPage() {
        PaySingleManager.getInstance().disMissPaySingleDialog();
    }
}
