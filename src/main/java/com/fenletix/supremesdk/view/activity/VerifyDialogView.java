package com.fenletix.supremesdk.view.activity;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.VerifyView;
import com.fenletix.supremesdk.manager.DialogManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.model.VerifyModel;
import com.fenletix.supremesdk.presenter.VerifyPresenter;
import com.fenletix.supremesdk.skin.SkinResUtils;
import com.fenletix.supremesdk.view.widget.SupremeVerificationCodeInputView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Risk-control page in the verify dialog (codes 10002-10004): the user picks the masked safe
 * e-mail or phone, asks for a code and enters it; VerifyPresenter checks it and resends the
 * held-back login request.
 */
public class VerifyDialogView extends BaseLoginDialogView<VerifyView, VerifyPresenter> implements VerifyView {

    private static final int COUNT_DOWN_SECONDS = 60;

    private LinearLayout mTypeListLl;
    private TextView mGetCodeTv;
    private SupremeVerificationCodeInputView mCodeInputView;

    /**
     * {maskEmail, maskPhone} from the refused request; sendData runs before init.
     */
    private Map<String, String> mDataMap = new HashMap<>();
    private Handler mHandler;
    private int mCount = 0;

    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            mCount--;
            if (mCount > 0) {
                mGetCodeTv.setText(mCount + "s");
                mHandler.postDelayed(this, 1000);
            } else {
                mGetCodeTv.setText("重新获取");
            }
        }
    };

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_verify_layout");
    }

    @Override
    void createPresenter() {
        mNPresenter = new VerifyPresenter(this);
    }

    /**
     * The parameter is raw because BaseLoginDialogView extends the raw BaseDialogView; the map
     * holds strings only.
     */
    @Override
    public void sendData(Map data) {
        mDataMap = new HashMap<>();
        if (data != null) {
            for (Object key : data.keySet()) {
                Object value = data.get(key);
                mDataMap.put(String.valueOf(key), value == null ? null : value.toString());
            }
        }
    }

    @Override
    void initChildView(View root) {
        super.initChildView(root);
        mHandler = new Handler(Looper.getMainLooper());
        mTypeListLl = root.findViewById(ResUtils.getId(getActivity(), "supreme_verify_type_list_ll"));
        mGetCodeTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_verify_get_code_tv"));
        mCodeInputView = root.findViewById(ResUtils.getId(getActivity(), "supreme_verify_code_input"));

        mNPresenter.refreshVerifyList(mDataMap);
        List<VerifyModel> verifyList = mNPresenter.getVerifyList();
        if (!verifyList.isEmpty()) {
            mNPresenter.setVerifyModel(verifyList.get(0));
        }
        refreshTypeList();
        initListener();
    }

    private void initListener() {
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(getActivity(), mRootView);
            }
        });
        mGetCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCount > 0) {
                    return;
                }
                VerifyModel model = mNPresenter.getVerifyModel();
                if (model == null) {
                    showToast("暂无可用的验证方式");
                    return;
                }
                mNPresenter.getCodeV2(model.getIntType());
            }
        });
        mCodeInputView.setOnInputListener(new SupremeVerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {
                Utils.hideSoftInput(getActivity(), mCodeInputView.getRootView());
                mNPresenter.verifyCodeV2(code);
            }

            @Override
            public void onInput() {
            }
        });
        // This page lives in the verify dialog: closing it drops the held-back request. When no
        // login page is left open, the login ends as failed.
        mCloseRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopCountDown();
                DialogManager.getInstance().getSupremeVerifyDialog().dismiss();
                if (DialogManager.getInstance().getSupremeLoginDialog() == null) {
                    SdkManager.getInstance().callBackRunOnUiThread(1001, "登录失败");
                }
            }
        });
    }

    /**
     * One row per verify method (icon and masked address); the chosen one is outlined.
     */
    private void refreshTypeList() {
        mTypeListLl.removeAllViews();
        for (final VerifyModel model : mNPresenter.getVerifyList()) {
            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), 0, dp(12), 0);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(dp(4));
            border.setStroke(dp(1), model == mNPresenter.getVerifyModel() ? 0xFF4E8BFF : 0xFFD9D9D9);
            row.setBackground(border);

            ImageView icon = new ImageView(getActivity());
            icon.setBackground(SkinResUtils.getSkinDrawable(getActivity(), model.getIconRes()));
            row.addView(icon, new LinearLayout.LayoutParams(dp(20), dp(20)));

            TextView content = new TextView(getActivity());
            content.setText(model.getContent());
            content.setTextColor(Color.parseColor("#333333"));
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            contentParams.leftMargin = dp(8);
            row.addView(content, contentParams);

            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(44));
            rowParams.bottomMargin = dp(8);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model == mNPresenter.getVerifyModel()) {
                        return;
                    }
                    // A new method needs its own code, so the running countdown is dropped.
                    mNPresenter.setVerifyModel(model);
                    stopCountDown();
                    mGetCodeTv.setText("获取验证码");
                    mCodeInputView.clearCode();
                    refreshTypeList();
                }
            });
            mTypeListLl.addView(row, rowParams);
        }
    }

    @Override
    public void openView() {
        mGetCodeTv.setText("获取验证码");
        mCodeInputView.clearCode();
    }

    /**
     * The code has been sent: the resend text counts down from 60 and the input takes focus.
     */
    @Override
    public void beginTimer() {
        mHandler.removeCallbacks(mCountDownRunnable);
        mCount = COUNT_DOWN_SECONDS;
        mGetCodeTv.setText(mCount + "s");
        mHandler.postDelayed(mCountDownRunnable, 1000);
        mCodeInputView.showInputSoft();
    }

    private void stopCountDown() {
        mCount = 0;
        if (mHandler != null) {
            mHandler.removeCallbacks(mCountDownRunnable);
        }
    }

    @Override
    protected String getPageTitle() {
        return "安全验证";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountDown();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getActivity().getResources().getDisplayMetrics());
    }
}
