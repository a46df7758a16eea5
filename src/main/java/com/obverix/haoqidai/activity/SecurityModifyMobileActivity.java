/*
 * Changes the signed-in user's mobile number using four panels that are shown one at a time. The
 * user confirms the login password, confirms identity with an SMS code sent to the current number
 * plus name and ID number, then enters and confirms a new number, ending on a result panel. Some
 * clicks check input locally first. Each click then shows a loading indicator and queues a
 * numbered request (101, 103, 104, 105 or 106) on the application thread pool. requestData turns
 * that number into parameters from the current fields, and onRequestSuccess moves between panels
 * for the same number. One countdown timer and one SMS receiver are shared by both code requests,
 * and onDestroy cancels and unregisters them.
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
 * 手机号码修改
 *
 */
public class SecurityModifyMobileActivity extends BaseNetActivity {

    /**
     * A single receiver object is reused for both code steps; only the input field it points to
     * changes.
     */
    private MySMSMonitor smsMonitor;

    private Button getIdentifyCodeBtn; // 获取验证码按钮
    private Button oldGetIdentifyCodeBtn; // 老手机号码的获取验证码按钮

    /**
     * The panels are, in order, login password, identity check, new number and result; exactly one
     * is visible after onCreate and after each success that changes panels.
     */
    private View step1, step2, step3, step4;

    private MyPasswordEdit passwordEdit; // 登录密码输入框
    Button verifyPwdBtn; // 登录密码验证按钮

    ZlEditText oldPhoneNoEdit; // 老手机号码验证
    ZlEditText oldIdentifyCodeEdit; //老验证码输入框
    ZlEditText realNameEdit; // 更换号码姓名校验
    ZlEditText idNoEdit; // 更换号码身份证校验
    Button personInfoSubmitBtn; // 个人信息提交按钮

    ZlEditText phoneNoEdit; // 手机号码输入框
    ZlEditText identifyCodeEdit; // 验证码输入框
    Button phoneInfoSubmitBtn; // 手机信息提交按钮

    private TextView resultText;
    private ImageView resultImage; // 显示结果的图片
    private TextView resultDescriptionText; // 显示结果的文本
    private Button resultBtn;

    /**
     * Holds the one live countdown, so that a new code request can cancel the previous one and
     * onDestroy can stop it.
     */
    private ButtonCountdownTimer codeTimer;
    /**
     * Routes clicks by comparing the view with the button fields. Each view matches at most one
     * field, so the order of the branches does not change the outcome, and a view that matches
     * none does nothing.
     */
    @Override
    public void onClickAntiFrequent(View view) {
            /* 第三步，获取新手机号码验证码，验证验证码 */
        if (view == getIdentifyCodeBtn) {
            String phoneNo = phoneNoEdit.getUnformattedText();
            // The whole string must be 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
            // digits. For example, 13812345678 passes, while 12812345678 (second digit 2) or a
            // 10-digit value fails. matches requires the entire string to fit, so spaces or extra
            // characters also fail.
            if (phoneNo == null || !phoneNo.matches("1[34578][0-9]{9}")) {
                String res = getString(R.string.verify_mobile_no_failed);
                if (res != null) {
                    ToastUtil.show(currentContext, res);
                }
                return;
            }
            showLoading("请稍等...");
            // 104 asks for a code for the typed new number.
            MyApplication.getInstance().threadPool.execute(new RequestThread(104, false));
        } else if (view == phoneInfoSubmitBtn) {
            String phoneNo = phoneNoEdit.getUnformattedText();
            // The submit checks the number again on its own, without relying on the get-code click
            // having happened.
            if (phoneNo == null || !phoneNo.matches("1[34578][0-9]{9}")) {
                String res = getString(R.string.verify_mobile_no_failed);
                if (res != null) {
                    ToastUtil.show(currentContext, res);
                }
                return;
            }
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(105, false));
        }
            /* 第二步，验证身份证 */
        else if (view == personInfoSubmitBtn) {
            // Only the ID number is validated locally. Name, old phone and old code only need to
            // be non-empty, which infoWatcher already requires for this button to be enabled.
            boolean b = CryptoUtil.isValidIdNo(idNoEdit.getUnformattedText());
            if (!b) {
                ToastUtil.show(currentContext, "请填写正确的身份证号");
                return;
            }
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(103, false));
        }
        else if (view == resultBtn) {
            finish();
        }
            /* 第二步，获取旧手机号码的验证码 */
        else if (view == oldGetIdentifyCodeBtn) {
            // No input is read for this request; requestData for 101 sends only a fixed type
            // string.
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(101, false));
        }
        /* 第一步，验证登陆密码 */
        else if (view == verifyPwdBtn) {
            showLoading("请稍等...");
            // 106 sends the typed password; the button is enabled only once the password has at
            // least 6 characters.
            MyApplication.getInstance().threadPool.execute(new RequestThread(106, false));

        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_security_modify_mobile);
        setTitle("手机号码修改");
        // 第一步
        step1 = findViewById(R.id.step1);
        step2 = findViewById(R.id.step2);
        step3 = findViewById(R.id.step3);
        step4 = findViewById(R.id.step4);
        passwordEdit = (MyPasswordEdit) findViewById(R.id.passwordEdit);
        verifyPwdBtn = (Button) findViewById(R.id.verifyPwdBtn);
        // Starts disabled; the watcher below enables it at 6 or more characters.
        verifyPwdBtn.setEnabled(false);
        verifyPwdBtn.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             * 做验证使用
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Counts the characters of the Editable passed in. For example, 5 characters keeps
                // the button disabled, typing a 6th enables it, and deleting back to 5 disables it
                // again.
                if (s.length() >= 6) {
                    verifyPwdBtn.setEnabled(true);
                } else {
                    verifyPwdBtn.setEnabled(false);
                }
            }
        });
        // 第二步
        oldPhoneNoEdit = (ZlEditText) findViewById(R.id.oldPhoneNoEdit);
        oldGetIdentifyCodeBtn = (Button) findViewById(R.id.oldGetIdentifyCodeBtn);
        oldIdentifyCodeEdit = (ZlEditText) findViewById(R.id.oldIdentifyCodeEdit);
        realNameEdit = (ZlEditText) findViewById(R.id.realNameEdit);
        idNoEdit = (ZlEditText) findViewById(R.id.idNoEdit);
        personInfoSubmitBtn = (Button) findViewById(R.id.personInfoSubmitBtn);
        // Caps the ID field at 18 characters; CryptoUtil.isValidIdNo still decides validity on
        // submit.
        idNoEdit.setMaxLength(18);
        oldGetIdentifyCodeBtn.setOnClickListener(this);
        personInfoSubmitBtn.setOnClickListener(this);
        personInfoSubmitBtn.setEnabled(false);
        // Shared by four fields and re-reads all four on each change, so the button follows their
        // combined state and any one field being empty disables it.
        TextWatcher infoWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (realNameEdit.getUnformattedText().length() > 0
                    && idNoEdit.getUnformattedText().length() > 0
                    && oldPhoneNoEdit.getUnformattedText().length() > 0
                    && oldIdentifyCodeEdit.getUnformattedText().length() > 0) {
                    personInfoSubmitBtn.setEnabled(true);
                } else {
                    personInfoSubmitBtn.setEnabled(false);
                }

            }
        };
        realNameEdit.input.addTextChangedListener(infoWatcher);
        idNoEdit.input.addTextChangedListener(infoWatcher);
        oldPhoneNoEdit.input.addTextChangedListener(infoWatcher);
        oldIdentifyCodeEdit.input.addTextChangedListener(infoWatcher);
        // 第三步
        phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
        getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
        identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
        phoneInfoSubmitBtn = (Button) findViewById(R.id.phoneInfoSubmitBtn);
        // The group sizes 3, 4 and 4 add up to the length 11, matching the 11-digit format checked
        // on click.
        phoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});
        getIdentifyCodeBtn.setOnClickListener(this);
        phoneInfoSubmitBtn.setOnClickListener(this);
        // Enabled only while both the new number and its code are non-empty.
        phoneInfoSubmitBtn.setEnabled(false);
        TextWatcher phoneCodeWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneNoEdit.getUnformattedText().length() > 0
                    && identifyCodeEdit.getUnformattedText().length() > 0) {
                    phoneInfoSubmitBtn.setEnabled(true);
                } else {
                    phoneInfoSubmitBtn.setEnabled(false);
                }

            }
        };
        phoneNoEdit.input.addTextChangedListener(phoneCodeWatcher);
        identifyCodeEdit.input.addTextChangedListener(phoneCodeWatcher);
        // 第四步
        resultText = (TextView) findViewById(R.id.resultText);
        resultImage = (ImageView) findViewById(R.id.resultImage);
        resultDescriptionText = (TextView) findViewById(R.id.resultDescriptionText);
        resultBtn = (Button) findViewById(R.id.resultBtn);
        resultBtn.setOnClickListener(this);
        // 初始
        step1.setVisibility(View.VISIBLE);
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.GONE);
        step4.setVisibility(View.GONE);
    }

    /**
     * 接口请求
     */
    @Override
    protected final HashMap<String, Object> requestData(int request) throws JSONException {
        /* 获取验证码 */
        if (request == 101) {
            // The code request for the current number carries only the fixed type string; no phone
            // field is read.
            return ApiParams.getIdentifyCode("105");
        }
        /* 验证身份证 */
        else if (request == 103) {
            // Argument order is code, ID number, name. The old phone field must be non-empty to
            // enable the button but is not sent.
            return ApiParams.verifyPersonInfo(oldIdentifyCodeEdit.getUnformattedText(), idNoEdit.getUnformattedText(), realNameEdit.getUnformattedText());
        }
        /* 获取新手机号码的验证码 */
        else if (request == 104) {
            // Same type string as request 101, but with the typed new number added.
            return ApiParams.getPhoneIdentifyCode(phoneNoEdit.getUnformattedText(), "105");
        }
        /* 修改手机号码 */
        else if (request == 105) {
            // Sends the new number together with the code typed for it; the number's format was
            // checked on click.
            return ApiParams.modifyMobile(phoneNoEdit.getUnformattedText(), identifyCodeEdit.getUnformattedText());
        }
        /* 验证登录密码 */
        else if (request == 106) {
            return ApiParams.verifyLoginPwd(passwordEdit.getPassword());
        }
        // Any other request number yields an empty parameter map.
        return new HashMap<>();
    }

    /**
     * Reacts to each request number in its own branch; numbers without a branch are ignored.
     */
    @Override public final void onRequestSuccess(int request, Object response) {
        /* 获取验证码 */
        if (request == 101) {
            ToastUtil.show(currentContext, 1, "发送成功");
            // Cancelling first keeps only one countdown alive; otherwise the earlier timer would
            // keep running with nothing holding it.
            if (codeTimer != null) {
                codeTimer.cancel();
            }
            codeTimer = new ButtonCountdownTimer(oldGetIdentifyCodeBtn);
            codeTimer.start();
            // The receiver is created once and reused. Its weak reference is pointed at the
            // old-number code field, so the receiver does not keep that view alive.
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
            }
            smsMonitor.editTextRef = new WeakReference<>(oldIdentifyCodeEdit.input);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsMonitor, filter);
        }
        /* 验证身份证 */
        else if (request == 103) {
            // Identity confirmed: go straight to the new-number panel.
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.VISIBLE);
            step4.setVisibility(View.GONE);
        }

        /* 获取新手机号码的验证码 */
        else if (request == 104) {
            ToastUtil.show(currentContext, 1, "发送成功");
            if (codeTimer != null) {
                codeTimer.cancel();
            }
            // The countdown moves to the new-number button; the cancel above stops any countdown
            // still running on the old-number button.
            codeTimer = new ButtonCountdownTimer(getIdentifyCodeBtn);
            codeTimer.start();
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
            }
            // Pointed at the new-number code field, replacing the step 2 field reference.
            smsMonitor.editTextRef = new WeakReference<>(identifyCodeEdit.input);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsMonitor, filter);
        }
        /* 用新手机号码验证验证码 */
        else if (request == 105) {
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.GONE);
            step3.setVisibility(View.GONE);
            step4.setVisibility(View.VISIBLE);
            // The result texts are set here rather than in onCreate because they include the new
            // number.
            resultText.setText("恭喜您修改手机号码成功!");
            resultDescriptionText.setText("修改后的手机号码为：" + CryptoUtil.formatPhoneNo(phoneNoEdit.getUnformattedText()));
            // Updates the in-memory user name to the new number; nothing changes if no user is
            // loaded.
            LoginUserBean loginUser = LoginUserManager.getInstance().loginUserBean;
            if (loginUser != null) {
                loginUser.setUserName(phoneNoEdit.getUnformattedText());
            }
        }
        /* 验证登录密码 */
        else if (request == 106) {
            step1.setVisibility(View.GONE);
            step2.setVisibility(View.VISIBLE);
            step3.setVisibility(View.GONE);
            step4.setVisibility(View.GONE);
            LoginUserBean loginUser = LoginUserManager.getInstance().loginUserBean;
            if (loginUser != null) {
                // The current number is filled from the stored user name and locked. With no user
                // loaded the field stays empty and editable.
                oldPhoneNoEdit.setText(CryptoUtil.formatPhoneNo(loginUser.getUserName()));
                oldPhoneNoEdit.setEditable(false);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and nulled first, so a repeated call finds nothing left to
        // cancel.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
        // Guarded by null because the receiver exists only after a code was sent;
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        if (smsMonitor != null) {
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
    }
}
