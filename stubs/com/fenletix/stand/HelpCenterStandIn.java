// Stand-in for the customer-service SDK's plugin (ICustomer, type 8), which can't be had here. It
// has a help center: opening it shows a plain help page (a dialog) with what the game passed.
package com.fenletix.stand;

import android.app.Activity;
import android.app.AlertDialog;

import com.gs.sdk.FENLETIX;
import com.gs.sdk.plugin.api.ICustomer;

public class HelpCenterStandIn implements ICustomer {

    @Override
    public void openService() {
        openService("");
    }

    @Override
    public void openService(String serviceParams) {
        Activity activity = FENLETIX.getInstance().getContext();
        new AlertDialog.Builder(activity)
                .setTitle("帮助中心")
                .setMessage(serviceParams.isEmpty() ? "有问题请联系客服" : serviceParams)
                .setPositiveButton("关闭", null)
                .show();
    }

    @Override
    public void delayInitSDK() {
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return "openService".equals(methodName);
    }
}
