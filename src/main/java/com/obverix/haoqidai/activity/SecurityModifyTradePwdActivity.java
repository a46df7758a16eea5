/*
 * Runs a three-step flow for changing the trade password: step 1 verifies an SMS code, step 2
 * takes the old and new passwords, and step 3 shows success. Each button click shows a loading
 * message and submits a RequestThread to the application thread pool with code 101 (send SMS
 * code), 102 (verify code) or 103 (update password). requestData maps each code to its parameters,
 * and onRequestSuccess reacts to each code. Only one step view is shown at a time: step 2 appears
 * after 102 succeeds, and step 3 after 103 succeeds. An SMS receiver is registered after the first
 * successful send and is unregistered in onDestroy.
 */
package com.obverix.haoqidai.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import util.ButtonCountdownTimer;
import util.CryptoUtil;
import util.UserManager;
import util.ToastUtil;
import util.ApiParams;

import org.json.JSONException;

/**
 * <p>
 * 描述：安全中心->交易密码修改->密码修改页面
 * </p>
 */
public class SecurityModifyTradePwdActivity extends BaseNetActivity {
    /**
     * 第一步
     */
    private View step1View;
    /**
     * 第二步
     */
    private View step2View;
    /**
     * 第三步
     */
    private View step3View;
    /**
     * 填写手机号-编辑框
     */
    ZlEditText phoneNoEdit;
    /**
     * 获取验证码-按钮
     */
    private Button getIdentifyCodeButton;
    /**
     * 填写验证码-编辑框
     */
    ZlEditText identifyCodeEdit;
    /**
     * 提交-按钮
     */
    Button phoneInfoSubmitButton;
    /**
     * 密码修改提示文字
     */
    private TextView modifyPasswordText;
    /**
     * 原密码-编辑框
     */
    MyPasswordEdit oldPasswordEdit;
    /**
     * 新密码-编辑框
     */
    MyPasswordEdit newPasswordEdit;

    /**
     * 再次重复-编辑框
     */
    MyPasswordEdit newPasswordAgainEdit;
    /**
     * 密码修改，提交按钮
     */
    Button passwordSubmitButton;
    /**
     * 恭喜文字
     */
    private TextView resultText;
    /**
     * 恭喜图标
     */
    private ImageView resultImage;
    /**
     * 描述性文字
     */
    private TextView resultDescriptionText;
    /**
     * 完成按钮
     */
    private Button resultButton;

    /**
     * 手机短信监听器
     */
    private MySMSMonitor smsMonitor;

    @Override
    public void onClickAntiFrequent(View view) {
        // New-password rules and the match with the repeat field are checked only here, on click.
        // The text watcher checks only that the three fields are not empty.
        if (view == passwordSubmitButton) {
            if (!newPasswordEdit.isPasswordValid()) {
                String msg = getString(R.string.register_check_password_char_failed);
                if (msg != null)
                    ToastUtil.show(currentContext, msg);
                return;
            }
            String newPassword = newPasswordEdit.getPassword();
            String newPasswordAgain = newPasswordAgainEdit.getPassword();
            if (!newPassword.equals(newPasswordAgain)) {
                ToastUtil.show(currentContext, "两次密码不一致，请重新填写");
                return;
            }
            showLoading("请稍等...");
            // requestData reads both password fields when it builds the parameters, so their
            // contents at that moment are what gets sent.
            MyApplication.getInstance().threadPool.execute(new RequestThread(103, false));
        } else if (view == phoneInfoSubmitButton) {
            showLoading("请稍等...");
            // This button is enabled only while both the phone field and the code field have text.
            // The same watcher also covers the phone field.
            MyApplication.getInstance().threadPool.execute(new RequestThread(102, false));
        } else if (view == resultButton) {
            finish();
        } else if (view == getIdentifyCodeButton) {
            showLoading("请稍等...");
            // The countdown on this button starts only in onRequestSuccess. A failed send leaves
            // the button clickable at once.
            MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_modify_trade_pwd);
        setTitle("交易密码修改");

        step1View = findViewById(R.id.step1);
        step2View = findViewById(R.id.step2);
        step3View = findViewById(R.id.step3);

        phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
        getIdentifyCodeButton = (Button) findViewById(R.id.getIdentifyCodeBtn);
        identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
        phoneInfoSubmitButton = (Button) findViewById(R.id.phoneInfoSubmitBtn);

        // The phone field is formatted as 11 characters in groups of 3, 4 and 4, since 3 + 4 + 4 =
        // 11. The watcher and requestData use getUnformattedText, so separators never count toward
        // the length.
        phoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});
        getIdentifyCodeButton.setOnClickListener(this);
        phoneInfoSubmitButton.setOnClickListener(this);
        // Starts disabled, because both fields are empty when the screen opens.
        phoneInfoSubmitButton.setEnabled(false);
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields must be non-empty. Deleting either one disables submit again.
                if (phoneNoEdit.getUnformattedText().length() > 0
                        && identifyCodeEdit.getUnformattedText().length() > 0) {
                    phoneInfoSubmitButton.setEnabled(true);
                } else {
                    phoneInfoSubmitButton.setEnabled(false);
                }
            }
        };
        (phoneNoEdit.input).addTextChangedListener(textWatcher);
        (identifyCodeEdit.input).addTextChangedListener(textWatcher);

        modifyPasswordText = (TextView) findViewById(R.id.modifyPasswordText);
        oldPasswordEdit = (MyPasswordEdit) findViewById(R.id.oldPasswordEdit);
        newPasswordEdit = (MyPasswordEdit) findViewById(R.id.newPasswordEdit);

        newPasswordAgainEdit = (MyPasswordEdit) findViewById(R.id.newPasswordEditAgain);

        passwordSubmitButton = (Button) findViewById(R.id.passwordSubmitBtn);
        // Starts disabled. The watcher below enables it once all three password fields have text.
        passwordSubmitButton.setEnabled(false);
        modifyPasswordText.setText("请重设交易密码");
        oldPasswordEdit.setHint("请输入旧交易密码");
        newPasswordEdit.setHint("请输入新交易密码");
        newPasswordAgainEdit.setHint("请再次确认新密码");
        final TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-emptiness is checked here. A wrong old password is not caught by the
                // screen; it is left to the server's response to request 103.
                if (oldPasswordEdit.getText().length() > 0
                        && newPasswordEdit.getText().length() > 0
                        && newPasswordAgainEdit.getText().length() > 0) {
                    passwordSubmitButton.setEnabled(true);
                } else {
                    passwordSubmitButton.setEnabled(false);
                }
            }
        };
        oldPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordAgainEdit.addTextChangedListener(passwordWatcher);
        passwordSubmitButton.setOnClickListener(this);

        resultText = (TextView) findViewById(R.id.resultText);
        resultImage = (ImageView) findViewById(R.id.resultImage);
        resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
        resultButton = (Button) findViewById(R.id.resultBtn);

        resultText.setText("恭喜您修改交易密码成功！");
        resultButton.setOnClickListener(this);
        // The screen always opens on step 1, whatever the saved state.
        step1View.setVisibility(View.VISIBLE);
        step2View.setVisibility(View.GONE);
        step3View.setVisibility(View.GONE);
        // When a user is logged in, the phone field is filled with the decrypted user name and
        // locked. Otherwise it stays empty and editable, but request 101 never sends this field.
        LoginUserBean loginUserBean = UserManager.getInstance().loginUser;
        if (loginUserBean != null) {
            phoneNoEdit.setText(CryptoUtil.decrypt(loginUserBean.getUserName()));
            phoneNoEdit.setEditable(false);
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestCode) throws JSONException {
        // Builds the parameters for each request code from the current field contents. An unknown
        // code gets an empty map.
        if (requestCode == 101) {
            // Only the fixed "106" argument is passed, so the phone field takes no part in sending
            // the code.
            return ApiParams.buildSendSmsCodeParams("106");
        } else if (requestCode == 102) {
            // Sends the code without separators, together with the "updatePayPwd" tag; the phone
            // number is not included.
            return ApiParams.buildVerifySmsCodeParams(identifyCodeEdit.getUnformattedText(), "updatePayPwd");
        } else if (requestCode == 103) {
            // Argument order is new password first, then old.
            return ApiParams.buildUpdatePayPwdParams(newPasswordEdit.getPassword(), oldPasswordEdit.getPassword());
        } else {
            return new HashMap<>();
        }
    }

    @Override
    public final void onRequestSuccess(int requestCode, Object object) {
        // After a successful send, a toast confirms it and the countdown starts. The SMS receiver
        // is registered only once: the null check stops repeat sends from registering it twice,
        // which would also break the single unregister in onDestroy.
        if (requestCode == 101) {
            ToastUtil.showWithType(currentContext, 1, "发送成功");
            new ButtonCountdownTimer(getIdentifyCodeButton).start();
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
                // the monitor fills the received code into the verification code input
                smsMonitor.editTextRef = new WeakReference<>(identifyCodeEdit.input);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsMonitor, filter);
            }
        } else if (requestCode == 102) {
            // Moves to step 2, the password entry form, only once the code has been verified.
            step2View.setVisibility(View.VISIBLE);
            step1View.setVisibility(View.GONE);
            step3View.setVisibility(View.GONE);
        } else if (requestCode == 103) {
            // Moves to the success screen. The result button there just finishes the activity.
            step3View.setVisibility(View.VISIBLE);
            step1View.setVisibility(View.GONE);
            step2View.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver exists only if a code send succeeded. Unregistering a receiver that was
        // never registered would throw, and clearing the field afterwards prevents a second
        // unregister.
        if (smsMonitor != null) {
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
    }
}
