/*
 * Shows a modal loading dialog whose style, layout and background are looked up by resource name
 * through ResourceUtils. It cannot be cancelled by touch outside or by cancel, and its key
 * listener also consumes non-repeated back-key events.
 */
package com.fenletix.network.diagnostics.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gs.sdk.utils.ResourceUtils;
import com.fenletix.network.diagnostics.tools.DeviceUtils;

public class LoadingDailog extends Dialog {
    private Activity activity = null;
    private boolean isTransparent;
    public LoadingDailog(Activity ctx) {
        super(ctx,ResourceUtils.getResourceID(ctx, "R.style.network_diagnostics_loading_style"));
        activity = ctx;
    }

    public void setTransparent(boolean flag) {
        this.isTransparent = flag;
    }

    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before the content view is set, with this dialog passed
        // as the target.
        DeviceUtils.getInstance().navigationBarStatusBar(true, null, this);
        super.onCreate(savedInstanceState);
        this.setContentView(ResourceUtils.getResourceID(this.activity, "R.layout.layout_network_diagnostics_dialog_loading"));
        this.getWindow().setBackgroundDrawableResource(ResourceUtils.getResourceID(this.activity, "R.color.network_diagnostics_trans"));
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Key code 4 is the back key; returning true consumes the event, so a back press
                // does not reach the dialog's default handling.
                return keyCode == 4 && event.getRepeatCount() == 0;
            }
        });
    }
}
