/*
 * Walks the signed-in user through changing the login password using three panels that are shown
 * one at a time: request an SMS code, verify that code, then submit the old and new passwords,
 * ending on a success panel. Each button click shows a loading indicator and hands a numbered
 * request (101, 102 or 103) to the application thread pool. requestData builds the parameters for
 * that number from the current field contents, and onRequestSuccess advances the panels for the
 * same number. The step panels, the input fields and the SMS receiver are fields shared between
 * these callbacks. The receiver is registered after the first code is sent and unregistered in
 * onDestroy.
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
import util.ToastUtil;
import util.ApiParams;
import util.LoginUserManager;

import org.json.JSONException;

/**
 * 登录密码修改
 *
 */
public class SecurityModifyLoginPwdActivity extends BaseNetActivity {

    /**
     * Created and registered only after the first successful code request and null until then;
     * onDestroy uses that null to decide whether to unregister.
     */
    private MySMSMonitor smsMonitor;

    private Button getIdentifyCodeBtn; // 获取验证码按钮

    /**
     * Code panel, password form and result panel; exactly one is VISIBLE at a time, switched in
     * onCreate and onRequestSuccess.
     */
    private View step1, step2, step3;

    ZlEditText phoneNoEdit; // 手机号码输入框
    ZlEditText identifyCodeEdit; // 验证码输入框
    Button phoneInfoSubmitBtn; // 手机信息提交按钮

    private TextView resultText;
    private ImageView resultImage; // 显示结果的图片
    private TextView resultDescriptionText; // 显示结果的文本
    private Button resultBtn;

    // 第二步
    private TextView modifyPasswordText;
    MyPasswordEdit oldPasswordEdit; // 旧密码输入框
    MyPasswordEdit newPasswordEdit; // 新密码输入框
    MyPasswordEdit newPasswordEditAgain; // 再次输入新密码输入框
    Button passwordSubmitBtn;

    /**
     * Dispatches by comparing the clicked view with the button fields. Only the password submit
     * runs local checks before sending, and a view that matches no field does nothing.
     */
    @Override
    public void onClickAntiFrequent(View view) {
            /* 第二步，修改密码 */
        if (view == passwordSubmitBtn) {
            // Only the new password is checked for format here. The old password only has to be
            // non-empty for passwordWatcher, and the repeat field is only compared for equality
            // below.
            if (!newPasswordEdit.isValidPassword()) {
                String res = getString(R.string.register_check_password_char_failed);
                if (res != null) {
                    ToastUtil.show(currentContext, res);
                }
                return;
            }
            /* 验证密码是否一致 */
            if (!newPasswordEdit.getPassword().equals(newPasswordEditAgain.getPassword())) {
                ToastUtil.show(currentContext, "两次密码不一致，请重新填写");
                return;
            }
            // 103 selects the modifyLoginPwd branch in requestData and, on success, the move to
            // the result panel.
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(103, false));
        }
            /* 第一步，验证验证码 */
        else if (view == phoneInfoSubmitBtn) {
            showLoading("请稍等...");
            // 102 sends only the code typed in identifyCodeEdit; no request in this screen reads
            // the phone field.
            MyApplication.getInstance().threadPool.execute(new RequestThread(102, false));
        } else if (view == resultBtn) {
            finish();
        }
        /* 第一步，获取验证码 */
        else if (view == getIdentifyCodeBtn) {
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));

        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_security_modify_login_pwd);
        setTitle("登录密码修改");
        // 第一步
        step1 = findViewById(R.id.step1);
        step2 = findViewById(R.id.step2);
        step3 = findViewById(R.id.step3);
        phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
        getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
        identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
        phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);
        // The group sizes 3, 4 and 4 add up to the length 11 passed with them.
        phoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});
        getIdentifyCodeBtn.setOnClickListener(this);
        phoneInfoSubmitBtn.setOnClickListener(this);
        // Starts disabled; phoneCodeWatcher enables it only while both the phone and code fields
        // hold text.
        phoneInfoSubmitBtn.setEnabled(false);
        // One watcher is shared by both fields and re-reads both on every change, so clearing
        // either field disables the submit button again.
        TextWatcher phoneCodeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneNoEdit.getUnformattedText().length() > 0 && identifyCodeEdit.getUnformattedText().length() > 0) {
                    phoneInfoSubmitBtn.setEnabled(true);
                } else {
                    phoneInfoSubmitBtn.setEnabled(false);
                }
            }
        };
        phoneNoEdit.input.addTextChangedListener(phoneCodeWatcher);
        identifyCodeEdit.input.addTextChangedListener(phoneCodeWatcher);
        // 第二步
        modifyPasswordText = (TextView) findViewById(R.id.modifyPasswordText);
        oldPasswordEdit = (MyPasswordEdit) findViewById(R.id.oldPasswordEdit);
        newPasswordEdit = (MyPasswordEdit) findViewById(R.id.newPasswordEdit);
        newPasswordEditAgain = (MyPasswordEdit) findViewById(R.id.newPasswordEditAgain);
        passwordSubmitBtn = (Button) findViewById(R.id.passwordSubmitBtn);
        // Enabled only while all three password fields are non-empty, as decided by
        // passwordWatcher below.
        passwordSubmitBtn.setEnabled(false);
        TextWatcher passwordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (oldPasswordEdit.getText().length() > 0 && newPasswordEdit.getText().length() > 0 && newPasswordEditAgain.getText().length() > 0) {
                    passwordSubmitBtn.setEnabled(true);
                } else {
                    passwordSubmitBtn.setEnabled(false);
                }

            }
        };
        oldPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordEdit.addTextChangedListener(passwordWatcher);
        newPasswordEditAgain.addTextChangedListener(passwordWatcher);
        passwordSubmitBtn.setOnClickListener(this);
        // 第三步
        resultText = (TextView) findViewById(R.id.resultText);
        resultImage = (ImageView) findViewById(R.id.resultImage);
        resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
        resultBtn = (Button) findViewById(R.id.resultBtn);
        // Set once here because request 103 is the only way to reach this panel.
        resultText.setText("恭喜您修改登录密码成功！");
        resultBtn.setOnClickListener(this);
        // 初始
        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.GONE);
        // 显示手机号码
        LoginUserBean loginUser = LoginUserManager.getInstance().loginUserBean;
        // With no logged-in user the phone field stays empty and editable; otherwise it shows the
        // stored user name formatted as a phone number and is locked.
        if (loginUser != null) {
            phoneNoEdit.setText(CryptoUtil.formatPhoneNo(loginUser.getUserName()));
            phoneNoEdit.setEditable(false);
        }
    }

    /**
     * 接口请求
     */
    @Override
    protected final HashMap<String, Object> requestData(int request) throws JSONException {
        /* 获取验证码 */
        if (request == 101) {
            // The code request carries only the fixed type string, with no phone number from the
            // form.
            return ApiParams.getIdentifyCode("104");
        }
        /* 验证验证码 */
        else if (request == 102) {
            // Field values are read when requestData runs, not when the button was clicked.
            return ApiParams.verifyIdentifyCode(identifyCodeEdit.getUnformattedText(), "updateLoginPwd");
        }
        /* 修改密码 */
        else if (request == 103) {
            // Argument order is new password first, then old password.
            return ApiParams.modifyLoginPwd(newPasswordEdit.getPassword(), oldPasswordEdit.getPassword());
        }
        // Any other request number yields an empty parameter map rather than an exception.
        return new HashMap<>();
    }

    @Override public final void onRequestSuccess(int request, Object response) {
        /* 获取验证码 */
        if (request == 101) {
            ToastUtil.show(currentContext, 1, "发送成功");
            new ButtonCountdownTimer(getIdentifyCodeBtn).start();
            // The null check makes registration happen once even if several codes are requested.
            // The weak reference lets the receiver point at the code input without keeping that
            // view from being garbage-collected.
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
                smsMonitor.editTextRef = new WeakReference<>(identifyCodeEdit.input);
                IntentFilter filter = new IntentFilter();
                // Listens for the platform's incoming-SMS broadcast action.
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsMonitor, filter);
            }
        }
        /* 验证验证码 */
        else if (request == 102) {
            // Code accepted: move to the password form.
            step2.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
        }
        /* 修改密码 */
        else if (request == 103) {
            // Password changed: only the result panel remains, and its button finishes the
            // activity.
            step3.setVisibility(View.VISIBLE);
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering only when a receiver was registered avoids the IllegalArgumentException
        // Android throws for an unknown receiver. Nulling the field stops a repeated call from
        // trying again.
        if (smsMonitor != null) {
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
    }
}
