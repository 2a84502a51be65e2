/*
 * Dialog for a QR code built on BaseSdkDialog: it names its layout and binds four views in
 * initView, exposing them through getters so callers can set the image and the back, refresh and
 * blur text behavior. The getters return null until onCreate has run.
 */
package com.fenletix.supremesdk.view.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenletix.supremesdk.common.ResUtils;

public class QRCodeDialog extends BaseSdkDialog {

    private TextView backTv;
    private ImageView qrcodeIv;
    private TextView refreshTv;
    private TextView blurTv;

    public QRCodeDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    void initView() {
        backTv = findViewById(ResUtils.getId(mActivity, "supreme_login_wechat_qrcode_back_tv"));
        qrcodeIv = findViewById(ResUtils.getId(mActivity, "supreme_login_wechat_qrcode_iv"));
        refreshTv = findViewById(ResUtils.getId(mActivity, "supreme_login_wechat_qrcode_repeat_tv"));
        blurTv = findViewById(ResUtils.getId(mActivity, "supreme_login_wechat_qrcode_blur_tv"));
    }

    @Override
    int getLayoutId() {
        return ResUtils.getLayoutId(mActivity, "supreme_dialog_login_wechat_qrcode_layout");
    }

    public ImageView getQrcodeIv() {
        return qrcodeIv;
    }

    public TextView getBackTv() {
        return backTv;
    }

    public TextView getRefreshTv() {
        return refreshTv;
    }

    public TextView getBlurTv() {
        return blurTv;
    }
}
