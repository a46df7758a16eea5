/*
 * Asks the user for the small amount transferred to a bank card and submits it for verification.
 * The account id and bank name come from the launching intent's extras and fill the hint. A
 * watcher enables submit only while the amount is non-empty. Submitting runs request code 1 on the
 * thread pool. Success opens CreditsApplyingWaitActivity. A failure response whose applyResult is
 * -1 opens TransferValidationFailedActivity. Either outcome publishes message 301 and closes this
 * screen.
 */
package com.obverix.haoqidai.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import support.ApiParams;
import support.MessageCenter;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class TransferValidationActivity extends BaseNetActivity {
    private ZlEditText amountEditText;

    private TextView hintTextView;

    private Button submitButton;

    private String accountId;

    private String bankName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_transfer_validation);
        Bundle bundle = intent.getExtras();
        accountId = bundle.getString("AccountID");
        bankName = bundle.getString("BankName");

        hintTextView = (TextView) findViewById(R.id.transfer_validation_hint);
        amountEditText = (ZlEditText) findViewById(R.id.transfer_validation_amount);
        submitButton = (Button) findViewById(R.id.transfer_validation_submit_button);
        // substring(length - 4) keeps the last four characters; for a 16-character id it starts at
        // index 12.
        hintTextView
                .setText("示例金融已经给您尾号为"
                        + (null == accountId ? null : accountId.substring(accountId.length() - 4)) + "的" + bankName
                        + "的银行卡随机转入一笔小于1元的验证金额，请查询银行卡收支明细，在2天内准确输入金额以便通过验证：");
        submitButton.setOnClickListener(this);

        amountEditText.input.addTextChangedListener(amountWatcher);
        // Sets the initial button state, since the watcher only fires on later edits.
        if (TextUtils.isEmpty(amountEditText.getValue())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    protected HashMap<String, Object> requestData(int requestCode) throws JSONException {
        if (1 == requestCode) {
            // Sends the amount as read by getValue, together with the account id taken from the
            // intent in onCreate.
            return ApiParams.verifyTransfer(accountId, amountEditText.getValue());
        }
        return null;
    }

    @Override
    protected void onRequestSuccess(int requestCode, Object data) {
        if (1 == requestCode) {
            Intent intent = new Intent();
            intent.setClass(this, CreditsApplyingWaitActivity.class);
            startActivity(intent);
            finish();
            // Published after finish(), which only schedules the close, so the message still goes
            // out.
            MessageCenter.getInstance().publish(301);
        }
    }

    @Override
    protected void onRequestFailed(int requestCode, Object data) {
        // Failure data is parsed as a JSON string with an integer applyResult. Only -1 leaves this
        // screen; any other value, a missing key or a parse error keeps the user here to try
        // again.
        if (1 == requestCode && null != data) {
            try {
                JSONObject jObj = new JSONObject((String) data);
                int applyResult = jObj.getInt("applyResult");
                if (-1 == applyResult) {
                    MessageCenter.getInstance().publish(301);
                    startActivity(new Intent(this, TransferValidationFailedActivity.class));
                    finish();
                }
            } catch (Exception e) {
                // malformed response is ignored
            }
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (submitButton == v) {
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));
        }
    }

    /**
     * Field initializer, so it exists before onCreate attaches it to the amount input.
     */
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(amountEditText.getValue())) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
