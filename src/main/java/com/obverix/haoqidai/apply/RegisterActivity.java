/*
 * Runs the sign-up screen: a phone number, an SMS code, a password typed twice and an agreement
 * checkbox. Each click validates input on the UI thread and then hands a request code to a
 * RequestThread on the app's thread pool. requestData turns that code into API parameters, and
 * onRequestSuccess reacts to the same code. A successful code send starts a countdown on the send
 * button and registers an SMS receiver that is given a weak reference to the code field. A
 * successful registration stores the user as logged in and moves on to RegisterResultActivity. The
 * receiver, the timer and the device-info session started here are torn down in onDestroy.
 */
package com.obverix.haoqidai.apply;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.lorreren.android.sdk.DeviceManager;

import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.common.widget.ZlEditText;
import com.obverix.common.widget.ZlPassWordEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.ApplyInfo;
import com.obverix.haoqidai.doman.CreditInfo;
import com.obverix.haoqidai.doman.LoginUserBean;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import support.AgreementDialog;
import support.ApiParams;
import support.AntiFrequentClickListener;
import support.ButtonCountdownTimer;
import support.MessageCenter;
import support.ToastUtil;
import support.UserManager;

import org.json.JSONException;

public class RegisterActivity extends BaseNetActivity {

    /**
     * Request codes shared by the RequestThread calls, requestData and onRequestSuccess. Each must
     * stay distinct so that the branches in those methods line up.
     */
    private static final int GETTING_VERIFY_CODE = 101;

    private static final int GETTING_REGISTER = 102;

    private static final int GETTING_AGREEMENTS = 103;

    CheckBox agreeCheckBox;

    Button registerButton;

    ZlEditText verifyCodeEditText;

    ZlPassWordEditText passwordEditText;

    ZlPassWordEditText passwordAgainEditText;

    private String phoneNumber;

    private Button verifyCodeButton;

    /**
     * Starts with two bundled local agreements added in onCreate, so the contract link normally
     * opens the dialog at once. A fetch result replaces the whole list.
     */
    private ArrayList<Agreement> agreements = new ArrayList<>();

    /**
     * Non-null only while an SMS receiver is registered. Every unregister is followed by setting
     * it to null, because unregistering the same receiver twice throws IllegalArgumentException.
     */
    private MySMSMonitor smsMonitor;

    private Context context;

    private View agreementCheckLayout;

    private TextView contractTextView;

    private Dialog agreementDialog;

    /**
     * Created anew on each successful code send, and cancelled in onDestroy so it stops ticking
     * once the screen is gone.
     */
    private ButtonCountdownTimer countDownTimer;

    ZlEditText phoneEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.register_title);
        setContentView(R.layout.activity_register);
        registerButton = (Button) findViewById(R.id.register_button);
        verifyCodeButton = (Button) findViewById(R.id.register_verifying_button);
        phoneEditText = (ZlEditText) findViewById(R.id.register_phone_number);
        // The group sizes 3, 4 and 4 add up to the length 11 given with them, which is also the
        // length the phone regex below demands.
        phoneEditText.setFormatPattern(11, new int[] { 3, 4, 4 });
        verifyCodeEditText = (ZlEditText) findViewById(R.id.register_verifying);
        passwordEditText = (ZlPassWordEditText) findViewById(R.id.register_login_password);
        passwordAgainEditText = (ZlPassWordEditText) findViewById(R.id.register_password_again);
        agreeCheckBox = (CheckBox) findViewById(R.id.register_checkbox_agree_contract);
        contractTextView = (TextView) findViewById(R.id.register_text_contract);

        agreementCheckLayout = findViewById(R.id.agreementCheckLayout);
        // Tapping anywhere in the row toggles the checkbox. setChecked fires the checkbox's change
        // listener below, which re-evaluates the register button.
        agreementCheckLayout.setOnClickListener(new AntiFrequentClickListener() {

            @Override
            public void onClickAntiFrequent(View view) {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });
        context = this;
        // One watcher serves all four fields. After any edit it enables the register button only
        // if every field is non-empty and the agreement box is ticked. It checks emptiness only,
        // so the format and match checks are left to the click handler.
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (phoneEditText.getUnformattedText().length() > 0
                        && verifyCodeEditText.getUnformattedText().length() > 0
                        && passwordEditText.input.getText().length() > 0
                        && passwordAgainEditText.input.getText().length() > 0 && agreeCheckBox.isChecked()) {
                    registerButton.setEnabled(true);
                } else {
                    registerButton.setEnabled(false);
                }
            }

        };

        phoneEditText.input.addTextChangedListener(passwordWatcher);
        verifyCodeEditText.input.addTextChangedListener(passwordWatcher);
        passwordEditText.input.addTextChangedListener(passwordWatcher);
        passwordAgainEditText.input.addTextChangedListener(passwordWatcher);

        // These agreements are bundled as local pages. While the list is non-empty, the contract
        // link shows them instead of fetching.
        Agreement agreement1 = new Agreement();
        agreement1.setProtocolLink("agreement/agreement_1.html");
        agreement1.setProtocolName("沃支付用户协议");
        agreements.add(agreement1);

        Agreement agreement2 = new Agreement();
        agreement2.setProtocolLink("agreement/agreement_2.html");
        agreement2.setProtocolName("用户注册协议");
        agreements.add(agreement2);

        // Device-info collection is started here with a single option and ended by
        // finishDeviceInfo in onDestroy.
        HashMap skipMap = new HashMap();
        skipMap.put("skipGps", 2);
        DeviceManager.initWithOptions(this, skipMap);
        // Repeats the text watcher's condition for checkbox changes, because ticking the box does
        // not fire the text watchers. Unticking always disables the button.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    if (phoneEditText.getUnformattedText().length() > 0
                            && verifyCodeEditText.getUnformattedText().length() > 0
                            && passwordEditText.input.getText().length() > 0
                            && passwordAgainEditText.input.getText().length() > 0 && agreeCheckBox.isChecked()) {
                        registerButton.setEnabled(true);
                    } else {
                        registerButton.setEnabled(false);
                    }
                } else {
                    registerButton.setEnabled(false);
                }
            }

        });
        registerButton.setEnabled(false);
        // Re-validates in a fixed order and reports only the first problem. For example,
        // 12812345678 passes the emptiness check but fails the regex, whose second digit must be
        // 3, 4, 5, 7 or 8, so no later check runs.
        registerButton.setOnClickListener(new AntiFrequentClickListener() {

            @Override
            public void onClickAntiFrequent(View view) {
                if (TextUtils.isEmpty(phoneEditText.getValue())) {
                    String str = getString(R.string.register_phone_number_empty_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                    return;
                }
                String phoneNO = phoneEditText.getValue().toString();
                if (phoneNO == null || !phoneNO.matches("1[34578][0-9]{9}")) {
                    String str = getString(R.string.verify_mobile_no_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                } else if (TextUtils.isEmpty(verifyCodeEditText.getUnformattedText())) {
                    String str = getString(R.string.register_verify_number_empty_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                } else if (TextUtils.isEmpty(passwordEditText.input.getTextValue())) {
                    String str = getString(R.string.register_password_empty_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                } else if (!passwordEditText.input.init()) {
                    String str = getString(R.string.register_check_password_char_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                } else if (!agreeCheckBox.isChecked()) {
                    String str = getString(R.string.register_contract_not_check_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                } else if (!passwordEditText.input.getTextValue().equals(passwordAgainEditText.input.getTextValue())) {
                    String str = getString(R.string.register_double_check_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                } else {
                    // Stops listening for incoming SMS once a code is being submitted. Setting the
                    // field to null lets a later send register a fresh receiver and keeps
                    // onDestroy from unregistering it again.
                    if (smsMonitor != null) {
                        unregisterReceiver(smsMonitor);
                        smsMonitor = null;
                    }
                    // Captured before the request so that onRequestSuccess can store it as the
                    // user name.
                    phoneNumber = phoneEditText.getValue().toString();
                    showLoading("请稍等...");
                    MyApplication.getInstance().threadPool.execute(new RequestThread(GETTING_REGISTER, false));
                }
            }
        });

        // Only the phone format is checked before asking for a code; the other fields may still be
        // empty.
        verifyCodeButton.setOnClickListener(new AntiFrequentClickListener() {

            @Override
            public void onClickAntiFrequent(View view) {
                String phoneNO = phoneEditText.getValue().toString();
                if (phoneNO != null ? phoneNO.matches("1[34578][0-9]{9}") : false) {
                    showLoading("请稍等...");
                    MyApplication.getInstance().threadPool.execute(new RequestThread(GETTING_VERIFY_CODE, false));
                } else {
                    String str = getString(R.string.verify_mobile_no_failed);
                    if (str != null) {
                        ToastUtil.showToast(currentContext, str);
                    }
                }
            }
        });

        // Fetches agreements from the server only when the list is empty; otherwise the current
        // list is shown.
        contractTextView.setOnClickListener(new AntiFrequentClickListener() {
            @Override
            public void onClickAntiFrequent(View v) {
                if (agreements.size() > 0) {
                    showAgreementDialog();
                } else {
                    showLoading("请稍等...");
                    MyApplication.getInstance().threadPool.execute(new RequestThread(GETTING_AGREEMENTS, false));
                }
            }
        });
    }

    @Override
    protected HashMap<String, Object> requestData(int requestCode) throws JSONException {
        if (requestCode == GETTING_VERIFY_CODE) {
            HashMap<String, Object> params = ApiParams.sendSmsCode(phoneEditText.getValue().toString(), "001");
            return params;
        } else if (requestCode == GETTING_REGISTER) {
            String checkNumber = verifyCodeEditText.getUnformattedText().toString();
            String mobile = phoneEditText.getValue().toString();
            String password = passwordEditText.getPassword();
            passwordAgainEditText.getPassword();
            HashMap<String, Object> params = ApiParams.register(mobile, checkNumber, password, "");
            return params;
        } else if (requestCode == GETTING_AGREEMENTS) {
            HashMap<String, Object> params = ApiParams.getAgreements("1");
            return params;
        } else {
            return new HashMap<String, Object>();
        }
    }

    /**
     * A dialog that is still showing is dismissed before the field is overwritten; otherwise the
     * old dialog would stay on screen with nothing here referring to it.
     */
    private void showAgreementDialog() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            agreementDialog.dismiss();
        }
        agreementDialog = new AgreementDialog(this, "", "", agreements);
        agreementDialog.show();
    }

    @Override
    protected void onRequestSuccess(int requestCode, Object data) {
        if (requestCode == GETTING_VERIFY_CODE) {
            // A new countdown on the send button starts after each successful send. The code field
            // is cleared so that an earlier code is not submitted with the new one.
            countDownTimer = new ButtonCountdownTimer(verifyCodeButton);
            countDownTimer.start();
            ToastUtil.showToast(currentContext, 1, "发送成功");
            verifyCodeEditText.setText("");
            // The receiver is registered only on the first successful send, and later sends reuse
            // it. It listens for the system SMS-received broadcast and holds the code input
            // through a WeakReference, so the receiver does not keep the view alive.
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
                smsMonitor.editText = new WeakReference<LargeHintDividerEditText>(verifyCodeEditText.input);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                this.registerReceiver(smsMonitor, filter);
            }
        } else if (requestCode == GETTING_REGISTER) {
            // finish() only schedules the close, so the statements after it still run and store
            // the new user, whose id is the response data as a string.
            Intent intent = new Intent(this, RegisterResultActivity.class);
            startActivity(intent);
            setResult(RESULT_OK);
            finish();
            // 自动登录
            LoginUserBean loginUserBean = new LoginUserBean();
            loginUserBean.setUserName(phoneNumber);
            loginUserBean.setUserId(data.toString());
            UserManager.getInstance().saveUser(loginUserBean);
            UserManager userManager = UserManager.getInstance();
            HashMap<String, Object> params = new HashMap<>();
            userManager.loggedIn = true;
            userManager.applyInfo = (ApplyInfo) params.get("applyInfo");
            userManager.creditInfo = (CreditInfo) params.get("creditInfo");
            MessageCenter.getInstance().publish(10, loginUserBean);
            return;
        } else if (requestCode == GETTING_AGREEMENTS) {
            // Clearing before adding makes the fetched list replace the bundled entries rather
            // than extend them. The data is cast to a collection of Agreement.
            agreements.clear();
            agreements.addAll((Collection<? extends Agreement>) data);
            showAgreementDialog();
        }
    }

    /**
     * There is no handling specific to this screen for failures; the form keeps what the user
     * entered.
     */
    @Override
    protected void onRequestFailed(int requestCode, Object data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsMonitor != null) {
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        DeviceManager.finishDeviceInfo();
    }

    /**
     * No view here uses the activity itself as its click listener, so this stays empty. All clicks
     * go through the anonymous listeners set in onCreate.
     */
    @Override
    public void onClickAntiFrequent(View v) {

    }
}
