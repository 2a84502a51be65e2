// Stand-in for com.yoka.vfcode.VFBase of the Yoka slider-captcha SDK (an aar, not on Maven
// Central). The captcha service can't be reached here, so the slider is a plain dialog: "通过验证"
// answers a new token with the verification the service would give for it ("<token>:passed"),
// "取消" closes the dialog and answers onUserCancel.
package com.yoka.vfcode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yoka.vfcode.dialog.VFIResultsListener;

import java.util.UUID;

public class VFBase {

    private static final VFBase INSTANCE = new VFBase();

    private Dialog dialog;

    private VFBase() {
    }

    public static VFBase getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the slider dialog on the activity (on the main thread, as the callers do).
     */
    public synchronized void showVFBlockDialog(Activity activity, final VFIResultsListener listener) {
        dismissVFBlockDialog();
        final Dialog shown = new Dialog(activity);
        shown.setCancelable(false);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(40, 40, 40, 40);
        TextView title = new TextView(activity);
        title.setText("请完成安全验证");
        title.setTextColor(Color.BLACK);
        content.addView(title);
        Button pass = new Button(activity);
        pass.setText("通过验证");
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = UUID.randomUUID().toString();
                listener.onResultsClick(token, token + ":passed");
            }
        });
        content.addView(pass);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissVFBlockDialog();
                listener.onUserCancel();
            }
        });
        content.addView(cancel);
        shown.setContentView(content);
        dialog = shown;
        shown.show();
    }

    /**
     * Closes the slider; a dialog closed this way gives no answer.
     */
    public synchronized void dismissVFBlockDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
