/*
 * Second step of cash red-packet withdrawal: collects the trade password and submits the packets
 * received from the previous screen with the chosen bank card id. On success it swaps to a result
 * panel on the same screen. onCreate reads the packet list and card id from the intent. The
 * confirm click queues request type 100, requestData performs the withdrawal, and onSuccess fills
 * the result views and calls switchStep(2). After success, both the title-bar back action and the
 * result button send the user to MainActivity with CLEAR_TOP.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.RedPacketInfo;
import com.obverix.haoqidai.doman.RedPacketWithdraw;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DiscountRedpacketPayPwdActivity extends BaseActivity {

    /**
     * Password-entry panel; visible in step 1 and hidden once switchStep(2) runs.
     */
    private LinearLayout pwdLayout;

    /** 交易密码 */
    private PasswordEditText passwordEdit;

    /** 忘记密码 */
    private TextView forgetPasswordText;

    /** 确定 */
    private Button confirmButton;

    /**
     * Result panel and its fields, filled only from a successful withdrawal response and shown in
     * step 2.
     */
    private LinearLayout resultLayout;
    private TextView withdrawAmountText;
    private TextView withdrawTimeText;
    private TextView withdrawAccountText;
    private Button resultConfirmButton;

    /**
     * Packets to withdraw, taken from the redPacketInfo extra; confirm sends no request when this
     * is null or empty.
     */
    private ArrayList<RedPacketInfo> redPacketInfos;
    /**
     * Taken from the bankCardId extra. It falls back to "0" when extras exist but lack that key,
     * and stays null when the intent has no extras.
     */
    private String bankCardId;

    // ~ Constructors
    // ===========================================================================================

    /** 默认构造器. */
    public DiscountRedpacketPayPwdActivity() {}

    // ==================================== Lifecycle methods ====================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("输入交易密码");
        setContentView(R.layout.activity_discount_redpackets_withdraw_pwd);

        pwdLayout = (LinearLayout) findViewById(R.id.discount_redpackets_withdraw_pwd_layout);
        passwordEdit =
                (PasswordEditText) findViewById(R.id.discount_redpackets_withdraw_password_edit);
        forgetPasswordText =
                (TextView) findViewById(R.id.discount_redpackets_withdraw_forget_password_text);
        confirmButton =
                (Button) findViewById(R.id.discount_redpackets_withdraw_password_conform_button);

        passwordEdit.addTextChangedListener(passwordWatcher);
        // Starts disabled; passwordWatcher enables it once the password field is non-empty.
        confirmButton.setEnabled(false);
        forgetPasswordText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        /* 交易密码输入框输入字符最大长度 */
        passwordEdit.setMaxLength(16);

        resultLayout = (LinearLayout) findViewById(R.id.discount_redpackets_withdraw_result_layout);
        withdrawAmountText =
                (TextView) findViewById(R.id.discount_redpackets_withdraw_result_withdraw_amount_text);
        withdrawTimeText =
                (TextView) findViewById(R.id.discount_redpackets_withdraw_result_withdraw_time_text);
        withdrawAccountText =
                (TextView) findViewById(R.id.discount_redpackets_withdraw_result_withdraw_account_text);
        resultConfirmButton =
                (Button) findViewById(R.id.discount_redpackets_withdraw_result_confirm_button);
        resultConfirmButton.setOnClickListener(this);

        // Shows the password panel and hides the result panel before any request can run.
        switchStep(1);

        redPacketInfos = getIntent().getParcelableArrayListExtra("redPacketInfo");

        if (null != getIntent().getExtras()) {
            bankCardId = getIntent().getExtras().getString("bankCardId", "0");
        }

    }

    // ================================== UI manipulation methods ================================

    /**
     * 切换步骤。
     */
    private void switchStep(int step) {
        // Only steps 1 and 2 change visibility; any other value leaves both panels as they were.
        switch (step) {
            case 1:
                pwdLayout.setVisibility(View.VISIBLE);
                resultLayout.setVisibility(View.GONE);
                break;
            case 2:
                pwdLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    // ================================= Asynchronous request methods ============================

    /** 输入框监听器 */
    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Checks the field's getPassword value rather than the changed CharSequence, so
            // enablement follows whatever that method returns.
            if (TextUtils.isEmpty(passwordEdit.getPassword())) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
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
    protected final HashMap<String, Object> requestData(int type) throws Exception {
        HashMap<String, Object> responseDatas = null;
        switch (type) {
            case 100:
                responseDatas =
                        BankCardApi.withdrawRedPackets(redPacketInfos, bankCardId,
                                passwordEdit.getPassword());
                break;
        }
        return responseDatas;
    }

    @Override
    protected final void onSuccess(int type, Object responseObject) {

        switch (type) {
            case 100:
                setTitle("现金红包提现");

                // The response is cast to RedPacketWithdraw. When it is null, the result panel is
                // still shown, with its fields left unfilled.
                if (responseObject != null) {
                    RedPacketWithdraw redPacketInfo = (RedPacketWithdraw) responseObject;

                    if (redPacketInfo != null) {
                        String dateStr = redPacketInfo.getDrawTime();
                        withdrawAmountText.setText(redPacketInfo.getAwardAmt() + "元");
                        withdrawAccountText.setText(redPacketInfo.getBankCardNo());
                        withdrawTimeText.setText(dateStr);
                    }
                }


                switchStep(2);

                // After success, back in the title bar goes to MainActivity with CLEAR_TOP instead
                // of returning to the password step.
                titleBar.setLeftTitleAreaOnClickListener(new TitleBarClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent(DiscountRedpacketPayPwdActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                break;
        }

    }

    /**
     * Dispatches clicks from the three views that registered this activity as their listener.
     * Forgot-password replaces this screen with ForgetPasswordActivity and finishes it.
     */
    @Override
    public void onClickAntiFrequent(View v) {

        if (v == forgetPasswordText) {
            startActivity(new Intent(this, ForgetPasswordActivity.class));
            finish();
        } else if (v == confirmButton) {
            // Shows the progress prompt before queuing request 100, so the wait is visible while
            // the withdrawal runs.
            if (redPacketInfos != null && redPacketInfos.size() > 0) {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
            }
        } else if (v == resultConfirmButton) {
            // This activity is not finished here. CLEAR_TOP removes it only if MainActivity is
            // already below it in the task.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    public final String getPageName() {
        return "DiscountRedpacketPayPwdActivity";
    }

}
