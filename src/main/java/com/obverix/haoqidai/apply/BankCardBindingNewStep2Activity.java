/*
 * Second step of card binding: shows the masked reserved phone number, lets the user enter or
 * resend the SMS code, and submits it. The card details arrive in the user_input_info bundle from
 * step 1 and are reused when resending. Request 1 repeats the bind call that sends the code, and
 * request 2 checks the code. An SMS receiver holding a weak reference to the code field is
 * registered in onCreate and unregistered in onDestroy. After a successful check the screen
 * dispatches message 301 and moves on according to needVerifySmallSum.
 */
package com.obverix.haoqidai.apply;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import util.Analytics;
import util.ApiParams;
import util.ButtonCountdownTimer;
import util.CryptoUtil;
import util.MessageCenter;
import util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡信息认证界面
 */
public class BankCardBindingNewStep2Activity extends BaseNetActivity {

    private TextView phoneText;
    private ZlEditText verifyCodeInput;
    private Button sendCodeButton;
    private Button commitButton;

    /**
     * Holds card_no, bank_code, bank_name and bankcard_mobile as written by step 1.
     */
    private Bundle inputBundle;

    private ButtonCountdownTimer countDownTimer;

    private MySMSMonitor smsMonitor;

    @Override
    protected final HashMap<String, Object> requestData(int what) throws JSONException {
        if (1 == what) {// 绑卡，发送验证码
            // The same bind parameters step 1 sent, so a resend repeats the bind request that
            // delivers the code.
            return ApiParams.bindCardParams(inputBundle.getString("card_no"),
                    inputBundle.getString("bank_code"),
                    inputBundle.getString("bank_name"),
                    inputBundle.getString("bankcard_mobile"), "");
        } else if (2 == what) {// 校验验证码
            return ApiParams.verifyCodeParams(verifyCodeInput.getUnformattedText());
        }
        return null;
    }

    private String mobileNumber;

    @Override
    protected final void onRequestSuccess(int requestType, Object result) {
        if (requestType == 1) {
            // A fresh timer on each successful send restarts the countdown on the send button.
            countDownTimer = new ButtonCountdownTimer(sendCodeButton);
            countDownTimer.start();
            ToastUtil.show(currentContext, 1, "发送成功");

            // 清空输入的验证码
            verifyCodeInput.setText("");

            // 注册短信广播
            if (smsMonitor == null) {
                // onCreate has already registered a monitor, so the null check stops a second
                // receiver from being registered.
                smsMonitor = new MySMSMonitor();
                // A weak reference does not keep the input view alive after the screen goes away.
                smsMonitor.editText = new WeakReference<LargeHintDividerEditText>(verifyCodeInput.input);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsMonitor, filter);
            }
        } else if (requestType == 2) {
            try {
                String data = (String) result;
                // A non-JSON result or a missing key throws; the catch below then leaves the user
                // on this screen.
                int needVerifySmallSum = new JSONObject(data).getInt("needVerifySmallSum");
                // Sent before navigating, whatever value needVerifySmallSum has.
                MessageCenter.getInstance().dispatch(301);
                // A value of 0 goes to the waiting screen, 1 goes to transfer validation with the
                // card number and bank name, and any other value stays here.
                if (needVerifySmallSum == 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, CreditsApplyingWaitActivity.class);
                    startActivity(intent);
                    finish();
                } else if (1 == needVerifySmallSum) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("AccountID", inputBundle.getString("card_no"));
                    bundle.putString("BankName", inputBundle.getString("bank_name"));
                    intent.putExtras(bundle);
                    intent.setClass(this, TransferValidationForMultiCardsActivity.class);
                    startActivity(intent);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected final void onRequestFailed(int requestType, Object result) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every later read of the card details and the mobile number comes from this bundle.
        inputBundle = this.getIntent().getBundleExtra("user_input_info");

        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_bank_card_binding_step2);
        phoneText = (TextView) findViewById(R.id.bank_card_binding_phonenumber);
        verifyCodeInput = (ZlEditText) findViewById(R.id.bank_card_binding_verifying);
        sendCodeButton = (Button) findViewById(R.id.bank_card_binding_verifying_button);

        mobileNumber = inputBundle.getString("bankcard_mobile");

        phoneText.setText("已经给您绑定的手机号码"
                + CryptoUtil.maskPhone(mobileNumber)
                + "发送了一条验证码，请查验后填写：");
        sendCodeButton.setOnClickListener(this);

        verifyCodeInput.input.addTextChangedListener(inputWatcher);
        commitButton = (Button) findViewById(R.id.commitBtn);
        commitButton.setOnClickListener(this);
        commitButton.setEnabled(false);

        // The countdown starts at once, since reaching this screen follows a successful bind
        // request in step 1.
        countDownTimer = new ButtonCountdownTimer(sendCodeButton);
        countDownTimer.start();

        // 清空输入的验证码
        verifyCodeInput.setText("");

        // 注册短信广播
        if (smsMonitor == null) {
            smsMonitor = new MySMSMonitor();
            smsMonitor.editText = new WeakReference<LargeHintDividerEditText>(verifyCodeInput.input);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsMonitor, filter);
        }
    }

    /**
     * 输入框的监听器
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Commit is enabled as soon as any code is entered and disabled again when the field
            // is emptied.
            if (TextUtils.isEmpty(verifyCodeInput.getUnformattedText())) {
                commitButton.setEnabled(false);
            } else {
                commitButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 反注册短信广播
        if (smsMonitor != null) {
            // Unregistering and clearing the field pairs with the registration in onCreate.
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
    }

    @Override
    public void onClickAntiFrequent(View view) {
        // 验证绑卡接口
        if (view == commitButton) {
            Analytics.trackEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            showLoading("请稍等...");
            // Request 2 checks the entered code; its success decides the next screen.
            MyApplication.getInstance().threadPool.execute(new RequestThread(2, false));
        }
        // 发送验证码
        else if (sendCodeButton == view) {
            showLoading("请稍等...");
            // Request 1 resends the code; success restarts the countdown and clears the field.
            MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
