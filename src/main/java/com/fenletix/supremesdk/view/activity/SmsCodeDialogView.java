/*
 * Shows the SMS verification-code page of the login dialog, with the target phone number split as
 * 3-4-rest and a 60-second resend countdown. The countdown is a Runnable that reposts itself on a
 * main-looper Handler, decrements mCount each second and sends a message; the Handler then updates
 * the label or, at zero, swaps it for the resend text. A complete code from the input widget goes
 * to SmsCodePresenter.codeLoginV2, and tapping the resend text asks the presenter for a new code,
 * after which beginTimer can restart the count. init must run before openView, because openView
 * reposts on mHandler, and onDestroy or stopCountDown end the countdown through the isDestroy
 * flag.
 */
package com.fenletix.supremesdk.view.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenletix.supremesdk.common.HttpHelper;
import com.fenletix.supremesdk.common.ResUtils;
import com.fenletix.supremesdk.common.Utils;
import com.fenletix.supremesdk.listener.PhoneOrCodeView;
import com.fenletix.supremesdk.manager.ActionEventManager;
import com.fenletix.supremesdk.manager.SdkManager;
import com.fenletix.supremesdk.presenter.SmsCodePresenter;
import com.fenletix.supremesdk.view.widget.SupremeVerificationCodeInputView;
import com.fenletix.web.GSWebModule;

public class SmsCodeDialogView extends BaseLoginDialogView<PhoneOrCodeView, SmsCodePresenter> implements PhoneOrCodeView {


    private String prePhoneNumber;
    private TextView mTimeText;
    private EditText mCodeEditText;
    private Button mLoginButton;
    private TextView mTimeOver;
    private TextView mSendNumberText;
    private SupremeVerificationCodeInputView mSmsCodeEditText;
    private TextView mQuestionTv;
    private Runnable mRunnable;
    /**
     * Seconds left. The Handler reads this field, not the message value, when it updates the
     * label.
     */
    private int mCount = 60;
    /**
     * Created in init on the activity's main looper and null until then, which is why
     * stopCountDown checks it.
     */
    private Handler mHandler;
    //页面销毁时停止倒计时的标志位
    private boolean isDestroy = false;

    public SmsCodeDialogView() {

        // Each run decrements first, so the first tick after one second shows 59s. It reposts
        // itself only while mCount is above zero, so the run that reaches 0 sends a final message
        // with what 0 and posts nothing more. When isDestroy is set, the run still decrements but
        // neither posts nor sends, which ends the chain.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mCount--;
                if (isDestroy) {
                    return;
                }
                if (mCount > 0) {
                    mHandler.postDelayed(this, 1000);
                }
                Message message = Message.obtain();
                message.what = mCount;
                mHandler.sendMessage(message);
            }
        };
    }

    @Override
    public void init(View root) {
        super.init(root);
        mHandler = new Handler(getActivity().getMainLooper()) {
            @Override
            public void handleMessage(final Message msg) {
                // what is 0 only on the last tick, and only then does the resend text become
                // visible. Any other value refreshes the label from mCount, e.g. 59 gives "59s".
                if (msg.what == 0) {
                    mTimeText.setVisibility(View.GONE);
                    mTimeOver.setVisibility(View.VISIBLE);
                } else {
                    mTimeText.setText(mCount + "s");
                }
            }
        };
        // Starts the first tick. resetAllLogic removes this callback before it reposts, so opening
        // the page does not add a second chain.
        mHandler.postDelayed(mRunnable, 1000);
    }


    @Override
    public void openView() {
        String eventCode = "event_login_phone_code_window_show";
        ActionEventManager.sendAccountEvent(eventCode, "0", ActionEventManager.getEventRespData());
        String smsInputTips = ResUtils.getString(getActivity(), "supreme_login_input_sms_code_tips");
        this.mSendNumberText.setText(smsInputTips + changePhoneNumber());
        this.mTimeText.setTextColor(ResUtils.getColorValue(getActivity(), "supreme_login_text_color_BFBFBE"));
        // Restarts the countdown and clears any partly entered code every time the page opens.
        resetAllLogic();
        this.mTimeOver.setVisibility(View.GONE);
        mSmsCodeEditText.showInputSoft();
    }

    /**
     * 重置相关数据，防止重复点击，时间不正确
     */
    private void resetAllLogic() {
        // Removes any pending tick and sets isDestroy, which is cleared again just below, so
        // exactly the one new post remains.
        stopCountDown();
        mCount = 60;
        isDestroy = false;
        this.mTimeText.setText("60s");
        this.mTimeText.setVisibility(View.VISIBLE);
        mSmsCodeEditText.clearCode();
        //重置计时器
        this.mHandler.postDelayed(mRunnable, 1000);
        //重置监听事件
        initListener();
    }

    /**
     * Setting isDestroy makes a tick that is already running stop early, and removeCallbacks drops
     * queued ones. A null Handler, as before init, is skipped.
     */
    private void stopCountDown() {
        isDestroy = true;
        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    void initChildView(View root) {
        super.initChildView(root);
        // Overwritten with the displayed number whenever changePhoneNumber finds one.
        prePhoneNumber = "$";
        this.mSmsCodeEditText = root.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_edit"));
        this.mTimeText = root.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_time_text"));
        this.mSendNumberText = root.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_send_text"));
        this.mQuestionTv = root.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_question_tv"));
        this.mTimeOver = root.findViewById(ResUtils.getId(getActivity(), "supreme_sms_code_login_time_over_text"));
        this.mTimeOver.setVisibility(View.GONE);
        this.mTimeText.setText("60s");
        // Hides both logo labels inherited from the base dialog view.
        this.mLogoTextview.setVisibility(View.GONE);
        this.mLogoTextViewBig.setVisibility(View.GONE);
        //监听事件
        initListener();
    }

    @Override
    protected boolean showCloseImage() {
        return false;
    }

    /**
     * Prefers the changed number from the login cache and falls back to the stored phone number.
     * The result is split 3-4-rest, so 13812345678 becomes "138 1234 5678". A non-empty number
     * needs at least seven characters for the substrings, and an empty one yields an empty string.
     */
    private String changePhoneNumber() {
        String number = SdkManager.getInstance().getLoginCachesModel().getChangeNumber();
        if (TextUtils.isEmpty(number)) {
            number = SdkManager.getInstance().getLoginCachesModel().getPhoneNumber();
        }
        if (!TextUtils.isEmpty(number)) {
            this.prePhoneNumber = number;
            return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
        } else {
            return "";
        }
    }

    /**
     * Runs from initChildView and again on every open. setOnClickListener replaces the previous
     * listener rather than adding another one.
     */
    private void initListener() {
        this.mTimeOver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resend label becomes visible only after the countdown reaches 0, so this is
                // the path for requesting a fresh code.
                mNPresenter.isLogging = false;
                mNPresenter.getPhoneCodeV2();
            }
        });

        this.mSmsCodeEditText.setOnInputListener(new SupremeVerificationCodeInputView.OnInputListener() {
            @Override
            public void onComplete(String code) {
                // Hides the keyboard before the completed code goes to the presenter, then records
                // the input event.
                Utils.hideSoftInput(getActivity(), mSmsCodeEditText.getRootView());
                mNPresenter.codeLoginV2(code);
                String eventCode = "event_login_phone_code_input";
                ActionEventManager.sendAccountEvent(eventCode, "0", ActionEventManager.getEventRespData());
            }

            @Override
            public void onInput() {

            }

        });

        this.mQuestionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no help URL is configured; otherwise it opens the URL in a
                // portrait web page.
                String url = HttpHelper.getInstance().getForgetPwdDomain();
                if (TextUtils.isEmpty(url)) return;
                GSWebModule.getInstance().setPortrait(true);
                GSWebModule.getInstance().startWebWithTitle(getActivity(), url, 2);
            }
        });
    }

    @Override
    void createPresenter() {
        this.mNPresenter = new SmsCodePresenter(this);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.getLayoutId(getActivity(), "supreme_fragment_sms_code_login_layout");
    }


    /**
     * 设置计时器的文字颜色，需要时重新开始倒计时
     */
    @Override
    public void beginTimer() {
        this.mTimeText.setTextColor(ResUtils.getColorValue(getActivity(), "supreme_login_text_color_BFBFBE"));
        // Restarts only when the presenter says the timer should show. The posted tick runs on
        // this thread one second later, so setting mCount to 60 after posting still makes the
        // first tick show 59s.
        if (this.mNPresenter.isShowTime()) {
            mHandler.postDelayed(mRunnable, 1000);
            this.mCount = 60;
            this.mTimeText.setText("60s");
            this.mTimeText.setVisibility(View.VISIBLE);
            this.mTimeOver.setVisibility(View.GONE);
        }
    }

    /**
     * 返回时清空验证码并上报事件
     */
    @Override
    public void backPress() {
        super.backPress();
        this.mSmsCodeEditText.clearCode();

        String eventCode = "event_login_phone_code_return_click";
        ActionEventManager.sendAccountEvent(eventCode, "0", ActionEventManager.getEventRespData());
    }


    @Override
    public void goToSmsCodePage() {
        //暂时不用
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the countdown before reporting that the window was shut.
        isDestroy = true;
        stopCountDown();
        ActionEventManager.sendAccountEvent("event_login_phone_code_window_shut", "0",
                ActionEventManager.getEventRespData());
    }
}
