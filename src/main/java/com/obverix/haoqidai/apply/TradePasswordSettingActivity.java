/*
 * Lets the user choose a trade password by typing it twice. Both fields feed one watcher that
 * keeps the next button enabled only while neither field is empty. A click then checks the
 * password rule and the match before running request code 1 on the thread pool, with parameters
 * from requestData. On success a toast is shown and MainActivity is brought up with CLEAR_TOP.
 */
package com.obverix.haoqidai.apply;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.obverix.common.widget.ZlPassWordEditText;
import com.obverix.haoqidai.activity.MainActivity;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import support.ApiParams;
import support.ToastUtil;

import org.json.JSONException;

public class TradePasswordSettingActivity extends BaseNetActivity {
    private Button nextStepButton;

    private ZlPassWordEditText password;

    private ZlPassWordEditText confirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_trade_password);
        nextStepButton = (Button) findViewById(R.id.trade_code_setting_next_step_button);
        password = (ZlPassWordEditText) findViewById(R.id.trade_code_setting_password);
        confirmPassword = (ZlPassWordEditText) findViewById(R.id.trade_code_setting_confirm);
        nextStepButton.setOnClickListener(this);
        // passwordWatcher is a field initializer, so it is already built when onCreate runs, even
        // though it is declared further down.
        password.input.addTextChangedListener(passwordWatcher);
        confirmPassword.input.addTextChangedListener(passwordWatcher);
        // Sets the initial state, since the watcher only reacts to later edits.
        updateNextStepButton();
    }

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextStepButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

    };

    private void updateNextStepButton() {
        // Only emptiness matters here. For example, one character in each field enables the
        // button; the rule and match checks happen on click.
        if (TextUtils.isEmpty(password.input.getText()) || TextUtils.isEmpty(confirmPassword.input.getText())) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }
    }

    @Override
    protected HashMap<String, Object> requestData(int requestCode) throws JSONException {
        // Only the first password is sent. Code 1 is the only code this screen starts, and any
        // other code gets null.
        if (1 == requestCode) {
            return ApiParams.setTradePassword(password.input.getTextValue());
        }
        return null;
    }

    @Override
    protected void onRequestSuccess(int requestCode, Object data) {
        if (1 == requestCode) {
            ToastUtil.showToast(currentContext, 1, "密码设置成功");
            Intent intent = new Intent(this, MainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes every activity above an existing MainActivity in the
            // task, and that includes this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (nextStepButton == v) {
            // The rule check runs before the match check, so a password that fails the rule is
            // reported even when the two entries also differ.
            if (!password.input.init()) {
                String str = getString(R.string.register_check_password_char_failed);
                if (str != null) {
                    ToastUtil.showToast(currentContext, str);
                }
                return;
            }
            if (password.input.getTextValue().equals(confirmPassword.input.getTextValue())) {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));
            } else
                ToastUtil.showToast(currentContext, "两次输入不一致，请重新输入");
            return;
        }
    }
}
