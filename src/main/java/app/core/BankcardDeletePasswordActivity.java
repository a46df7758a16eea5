/*
 * Confirms deleting a bank card with the trade password. The submit button is enabled only while
 * the password field is non-empty, and submitting runs request 100 on a TaskRequest worker thread.
 * That request first calls BankCardApi.setTradePassword with the entered password. Only when that
 * returns retCode "0" does it call BankCardApi.deleteCard with the card id from the intent;
 * otherwise the password result itself goes to BaseActivity's handler. On success the page shows a
 * toast, returns result code 200 and finishes, and a separate link opens ForgetPasswordActivity.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.hqdapp.R;

import java.util.HashMap;

public class BankcardDeletePasswordActivity extends BaseActivity {
    /**
     * Read from the cardId extra; stays null when the intent has no extras.
     */
    private String cardId;
    private PasswordEditText passwordEdit;
    private TextView forgetPasswordText;
    private Button submitButton;
    private TextWatcher passwordWatcher;

    public BankcardDeletePasswordActivity() {
        final BankcardDeletePasswordActivity self = this;
        // Built in the constructor but attached in onCreate after passwordEdit and submitButton
        // are assigned, so the fields it reads are set before it fires.
        passwordWatcher = new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Re-evaluated on every change; for example, deleting the last character disables
                // submit again.
                if (!TextUtils.isEmpty(self.passwordEdit.getPassword())) {
                    self.submitButton.setEnabled(true);
                } else {
                    self.submitButton.setEnabled(false);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {
            }
        };
    }

    @Override
    public final String getPageName() {
        return "BankcardManagerDeletePasswordActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("删除银行卡");
        setContentView(R.layout.activity_bankcard_manager_delete_password);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            cardId = extras.getString("cardId");
        }

        passwordEdit = (PasswordEditText) findViewById(R.id.bankcard_manager_delete_password_input_password_edit);
        submitButton = (Button) findViewById(R.id.bankcard_manager_delete_password_submit_button);
        forgetPasswordText = (TextView) findViewById(R.id.bankcard_manager_delete_password_forget_password_text);

        submitButton.setEnabled(false);
        submitButton.setOnClickListener(this);
        passwordEdit.addTextChangedListener(passwordWatcher);
        // Caps the password input at 16 characters.
        passwordEdit.setMaxLength(16);
        forgetPasswordText.setOnClickListener(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final HashMap<String, Object> requestData(int from) throws Exception {
        if (from == 100) {
            HashMap<String, Object> setTradePasswordResultMap = BankCardApi.setTradePassword(passwordEdit.getPassword());

            // A failed password check short-circuits: its map, with a non-"0" retCode, goes to the
            // handler's failure path and deleteCard is never called.
            if ("0".equals(setTradePasswordResultMap.get("retCode"))) {
                return BankCardApi.deleteCard(cardId);
            }
            return setTradePasswordResultMap;
        }
        return null;
    }

    @Override
    public final void onSuccess(int from, Object data) {
        if (from == 100) {
            LinkedHashSetFactory.showResultToast(activity, 1, "删除成功");
            // 200 is a custom result code that the caller receives in place of RESULT_OK.
            setResult(200);
            finish();
        }
    }

    @Override
    public void onClickAntiFrequent(View view) {
        if (submitButton == view) {
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
        } else if (forgetPasswordText == view) {
            Intent intent = new Intent();
            intent.setClass(this, ForgetPasswordActivity.class);
            startActivity(intent);
        }
    }
}
