/*
 * Confirmation screen where the user enters an SMS code and a trading password to submit a loan
 * whose details arrive as Intent extras. A click on send code or submit shows a progress dialog
 * and queues a BaseActivity.TaskRequest with request code 100 or 101 on the app executor.
 * requestData turns that code into the matching BankCardApi call, and onSuccess, onFailure and
 * onNetworkError branch on the same codes. A sent code starts a countdown on the button and
 * registers an SMS receiver once; a successful loan opens LoanResultActivity under request code
 * 302 and posts event 201. The submit button is enabled only while both inputs are non-empty.
 */
package app.core;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoanResultBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;


/**
 * 贷款申请录入交易密码
 *
 */
public class LoanConfirmActivity extends BaseActivity {

    private TextView amountText;
    private TextView accountText;
    private TextView dayRateView;
    private TextView dayRateTitleText;
    private TextView periodsText;
    private TextView firstRepaymentText;
    private TextView repaymentDateText;
    private ZlEditText codeEdit;
    private PasswordEditText tradePasswordEdit;
    private TextView forgetPasswordText;
    private Button sendCodeButton;
    private Button submitButton;

    /**
     * Loan values read from the launching Intent in onCreate; they are shown on screen, sent in
     * the apply request, or copied onto the result bean.
     */
    private String loanAmount;
    private String loanTerm;
    private String loanTermId;
    private String bankcardId;
    private String bankcard;
    private String loanPurpose;
    private String repaymentTypeId;
    private String monthPay;
    private String dayRate;
    private String total;
    private String firstRepayment;
    private String repaymentDate;

    /**
     * Captured from the inputs inside requestData, so they hold what was typed when request 101
     * ran.
     */
    private String verificationCode;
    private String tradePassword;
    /**
     * Created on each successful code send; cancelled when a submission fails and in onDestroy.
     */
    private CaptchaCountdownTimer sendCodeTimer;
    /**
     * Registered at most once per activity instance and unregistered in onDestroy.
     */
    private SmsCodeReceiver smsReceiver;

    /**
     * Award details passed from the extras straight to applyLoan without being shown.
     */
    private String awardNo;
    private String awardType;
    private String awardAmount;
    private String awardName;

    @Override
    public final String getPageName() {
        return "LoanConfirmActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_confirm);
        setTitle("输入交易密码");
        amountText = (TextView) super.findViewById(R.id.loan_confirm_amount_text);
        accountText = (TextView) super.findViewById(R.id.loan_confirm_account_text);
        dayRateView = (TextView) super.findViewById(R.id.loan_confirm_day_rate_text);
        dayRateTitleText = (TextView) super.findViewById(R.id.loan_confirm_day_rate_title_text);
        periodsText = (TextView) super.findViewById(R.id.loan_confirm_periods_text);
        firstRepaymentText = (TextView) super.findViewById(R.id.loan_confirm_first_repayment_text);
        repaymentDateText = (TextView) super.findViewById(R.id.loan_confirm_repayment_date_text);
        codeEdit = (ZlEditText) findViewById(R.id.loan_confirm_code_edit);
        tradePasswordEdit = (PasswordEditText) findViewById(R.id.loan_confirm_tradepassword_edit);
        forgetPasswordText = (TextView) findViewById(R.id.loan_confirm_forget_password_text);
        sendCodeButton = (Button) super.findViewById(R.id.loan_confirm_send_code_button);
        submitButton = (Button) super.findViewById(R.id.loan_confirm_submit_button);
        // One watcher serves both inputs; for the code field it listens on the inner codeInput
        // view.
        codeEdit.codeInput.addTextChangedListener(textWatcher);
        tradePasswordEdit.addTextChangedListener(textWatcher);

        // Submit starts disabled until the watcher sees both fields filled.
        submitButton.setEnabled(false);

        forgetPasswordText.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Trading password input is capped at 16 characters.
        tradePasswordEdit.setMaxLength(16);

        Intent intent = getIntent();
        loanAmount = intent.getStringExtra("loanamount");
        loanTerm = intent.getStringExtra("loanTerm");
        loanTermId = intent.getStringExtra("loanTermId");
        bankcardId = intent.getStringExtra("bankcardId");
        bankcard = intent.getStringExtra("bankcard");
        loanPurpose = intent.getStringExtra("loanPurpose");
        repaymentTypeId = intent.getStringExtra("repaymentTypeId");
        monthPay = intent.getStringExtra("monthPay");
        dayRate = intent.getStringExtra("dayRate");
        total = intent.getStringExtra("total");
        firstRepayment = intent.getStringExtra("firstRepayment");
        repaymentDate = intent.getStringExtra("repaymentDate");
        awardNo = intent.getStringExtra("awardNo");
        awardType = intent.getStringExtra("awardType");
        awardAmount = intent.getStringExtra("awardAmt");
        awardName = intent.getStringExtra("awardName");

        amountText.setText(loanAmount + "元");
        accountText.setText(bankcard);
        dayRateView.setText(dayRate + "%");
        periodsText.setText(loanTermId + "期");
        dayRateTitleText.setText(intent.getStringExtra("dayRateText"));
        firstRepaymentText.setText(firstRepayment);
        repaymentDateText.setText(repaymentDate);

    }


    @Override
    protected final HashMap<String, Object> requestData(final int requestCode) throws Exception {

        final HashMap<String, Object> map = new HashMap<String, Object>();
        if (100 == requestCode) {  // 获取短信验证码
            return BankCardApi.getSceneData("006");
        } else if (101 == requestCode) {  // 贷款
            // Inputs are read at request time rather than at click time.
            verificationCode = codeEdit.getText();
            tradePassword = tradePasswordEdit.getPassword();
            return BankCardApi.applyLoan(loanAmount, loanTermId, bankcardId, loanPurpose, tradePassword, repaymentTypeId, verificationCode, awardNo, awardType, awardAmount, awardName);
        }
        return map;
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == forgetPasswordText) {  // 忘记密码
            startActivity(new Intent(this, ForgetPasswordActivity.class));
        } else if (v == sendCodeButton) {  // 发送验证码
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(100, false));
        } else if (v == submitButton) {  // 提交
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new BaseActivity.TaskRequest(101, false));
        }
    }

    @Override
    protected final void onSuccess(final int requestCode, final Object bean) {

        if (100 == requestCode) { // 获取短信验证码
            // A fresh countdown is bound to the send button for each successful send.
            sendCodeTimer = new CaptchaCountdownTimer(sendCodeButton);
            sendCodeTimer.start();
            LinkedHashSetFactory.showResultToast(activity, 1, "发送成功");
            // Clears any code left from an earlier send so only the new one is entered.
            codeEdit.setText("");
            // The null check keeps repeated sends from registering a second receiver.
            if (smsReceiver == null) {
                smsReceiver = new SmsCodeReceiver();
                // The receiver gets only a weak reference to the code input, so it does not keep
                // the view from being collected.
                smsReceiver.targetEditText = new WeakReference<LargeHintDividerEditText>(codeEdit.codeInput);
                final IntentFilter intent = new IntentFilter();
                intent.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsReceiver, intent);
            }

        }

        if (101 == requestCode) { // 贷款申请
            codeEdit.setText("");
            // Request 101 is expected to deliver a LoanResultBean; the cast fails otherwise.
            LoanResultBean loanResultBean = (LoanResultBean) bean;
            // Principal, monthly repayment and total come from this screen's extras, not from the
            // response.
            loanResultBean.setPrincipal(loanAmount);
            loanResultBean.setMonthRepayment(monthPay);
            loanResultBean.setTotal(total);
            Intent intent = new Intent(this, LoanResultActivity.class);
            intent.putExtra("loan_result", loanResultBean);
            // Code 302 is the one onActivityResult checks to close this screen.
            startActivityForResult(intent, 302);

            // Broadcasts event code 201 on the EventBus after the result screen is started.
            EventBus.getInstance().post(201);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the result screen closes this one and passes RESULT_OK on; any other
        // result leaves the user here.
        if (requestCode == 302) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public final void onFailure(final int requestCode, final Object bean) {
        if (101 == requestCode) {
            codeEdit.setText("");
            if (sendCodeTimer != null) {
                sendCodeTimer.cancel();
                // onFinish is called directly after cancel so the timer's finish handling runs at
                // once.
                sendCodeTimer.onFinish();
                // Dropping the reference lets onDestroy skip a timer that is already stopped.
                sendCodeTimer = null;
            }
        }
    }

    @Override
    public final void onNetworkError(final int requestCode) {
        if (101 == requestCode) {
            codeEdit.setText("");
            if (sendCodeTimer != null) {
                sendCodeTimer.cancel();
                sendCodeTimer.onFinish();
                sendCodeTimer = null;
            }
        }
    }

    /**
     * 监听表单输入框变化
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(codeEdit.getText())
                    || TextUtils.isEmpty(tradePasswordEdit.getPassword())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
            sendCodeTimer = null;
        }
    }
}
