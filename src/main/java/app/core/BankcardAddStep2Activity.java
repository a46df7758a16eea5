/*
 * Second step of adding a bank card. It shows the masked mobile number, starts the resend
 * countdown and an SMS listener as soon as the page opens, and lets the user resend a code
 * (request 101) or submit the entered code (request 103). Each click opens a progress dialog and
 * starts a BaseActivity.TaskRequest, whose worker thread calls requestData with that code;
 * BaseActivity's handler then routes the result to onSuccess, onFailure or onNetworkError on the
 * main thread. The launching intent's user_input_info bundle must carry card_no, bankcard_mobile,
 * bank_code and bank_name. The countdown timer and SMS receiver are shared by the creation,
 * callback and destroy paths.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class BankcardAddStep2Activity extends BaseActivity {
    /**
     * Filled in onCreate from the user_input_info extra; requestData reads its card fields later,
     * so it must be set before any click.
     */
    private Bundle inputBundle;
    /**
     * Replaced each time a code is sent, and set to null after a failed or lost submit and on
     * destroy.
     */
    private CaptchaCountdownTimer countDownTimer;
    /**
     * Registered at most once, guarded by the null checks in onCreate and onSuccess, and
     * unregistered in onDestroy.
     */
    private SmsCodeReceiver smsReceiver;
    private Button sendCodeButton;
    private TextView phoneText;
    private String bankcardMobile;
    private ArrayList<BankBean> banks = new ArrayList<BankBean>();
    private ArrayList<Agreement> agreements = new ArrayList<Agreement>();
    ZlEditText codeEdit;
    Button confirmButton;

    @Override
    public final String getPageName() {
        return "BankcardManagerAddBankcardStep2Activity";
    }

    @SuppressWarnings("unchecked")
    @Override
    public final HashMap<String, Object> requestData(int from) throws Exception {
        // Runs on the TaskRequest worker thread, and the returned map is posted to BaseActivity's
        // handler with the same code.
        if (from == 101) {
            // 签约短信验证码
            return BankCardApi.bindCardWithOrg(inputBundle.getString("card_no"), inputBundle.getString("bankcard_mobile"),
                    inputBundle.getString("bank_code"), inputBundle.getString("bank_name"));
        } else if (from == 103) {
            // 绑卡
            return BankCardApi.getBankCardInfo(codeEdit.getValue());
        }
        // Any other code yields an empty map, which has no retCode "0" and so is handled as a
        // failure.
        return new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(int from, Object data) {
        if (from == 101) {
            LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
            // 重新执行读秒操作
            countDownTimer = new CaptchaCountdownTimer(sendCodeButton);
            countDownTimer.start();
            // Skipped when onCreate already registered a receiver, so a resend never registers a
            // second one.
            if (smsReceiver == null) {
                smsReceiver = new SmsCodeReceiver();
                // Held weakly so the receiver keeps no strong reference to the input view.
                smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(codeEdit.inputView);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, intentFilter);
            }
        } else if (from == 103) {
            // Clears the entered code, then hands the new card back to the caller as the RESULT_OK
            // extra "bankcard" and closes.
            codeEdit.setText("");
            Intent intent = new Intent();
            intent.putExtra("bankcard", (BankCardBean) data);
            setResult(Activity.RESULT_OK, intent);
            LinkedHashSetFactory.showResultToast(activity, 1, "添加成功");
            finish();
        }
    }

    @Override
    public final void onFailure(int from, Object data) {
        // Only a failed submit resets the input and the countdown; a failed send leaves the
        // running timer untouched.
        if (103 == from) {
            codeEdit.setText("");
            if (countDownTimer != null) {
                countDownTimer.cancel();
                // onFinish is called directly after cancel so the timer's end-of-count handling
                // runs now; nulling the field lets onSuccess install a new timer.
                countDownTimer.onFinish();
                countDownTimer = null;
            }
        }
    }

    @Override
    public final void onNetworkError(int from) {
        // Same reset as onFailure, for a submit that threw an exception instead of returning a
        // response.
        if (103 == from) {
            codeEdit.setText("");
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.onFinish();
                countDownTimer = null;
            }
        }
    }

    @Override
    public void onClickAntiFrequent(View view) {
        if (view == sendCodeButton) {
            super.showProgress("请稍等...");
            // false marks the request non-silent, so the handler dismisses this progress dialog
            // when the result arrives.
            AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
        } else if (view == confirmButton) {
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(103, false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inputBundle = getIntent().getBundleExtra("user_input_info");
        setContentView(R.layout.activity_bankcard_manager_add_bankcard_step2);
        setTitle("添加银行卡");
        phoneText = (TextView) findViewById(R.id.bankcard_manager_add_bankcard_step2_phone_text);
        sendCodeButton = (Button) findViewById(R.id.bankcard_manager_add_bankcard_step2_send_code_button);
        codeEdit = (ZlEditText) findViewById(R.id.bankcard_manager_add_bankcard_step2_code_edit);
        confirmButton = (Button) findViewById(R.id.bankcard_manager_add_bankcard_step2_confirm_button);

        sendCodeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        bankcardMobile = inputBundle.getString("bankcard_mobile");
        // The message embeds the masked mobile number taken from the input bundle.
        phoneText.setText("已经给您绑定的手机号码" + CryptoUtil.maskMiddle(bankcardMobile) + "发送了一条验证码，请查验后填写：");

        confirmButton.setOnClickListener(this);
        // Confirm stays disabled until CodeTextWatcher sees a non-empty code.
        confirmButton.setEnabled(false);
        codeEdit.inputView.addTextChangedListener(new CodeTextWatcher(this));

        // 立即启动读秒操作
        countDownTimer = new CaptchaCountdownTimer(sendCodeButton);
        countDownTimer.start();
        if (smsReceiver == null) {
            smsReceiver = new SmsCodeReceiver();
            smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(codeEdit.inputView);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the single registration, and cancelling the timer stops
        // further ticks on the destroyed page's button.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
