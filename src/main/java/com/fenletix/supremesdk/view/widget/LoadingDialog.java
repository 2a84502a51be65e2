package com.fenletix.supremesdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.fenletix.supremesdk.common.ResUtils;

/**
 * Small non-cancelable loading dialog (spinner and "加载中..."), shown while a login is between
 * the third-party authorization and the server answer.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity) {
        super(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ResUtils.invokeResource(getContext());
        setContentView(ResUtils.getLayoutId(getContext(), "supreme_dialog_loading_layout"));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
