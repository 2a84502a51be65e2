package com.fenletix.supremesdk.manager;

import com.fenletix.supremesdk.SupremeSdkPayParams;

/**
 * The single-machine QR pay page's access to its order and to its host dialog (the pay dialog).
 */
public class PaySingleManager {

    private static class Holder {
        private static final PaySingleManager INSTANCE = new PaySingleManager();
    }

    public static PaySingleManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The order being paid, the one SupremeSdk.pay stored.
     */
    public SupremeSdkPayParams getPayCachesModel() {
        return SdkManager.getInstance().getPayCachesModel();
    }

    public void disMissPaySingleDialog() {
        DialogManager.getInstance().disMissSupremePayDialog();
    }
}
