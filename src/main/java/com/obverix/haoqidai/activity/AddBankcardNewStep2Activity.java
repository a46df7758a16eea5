/*
 * Runs the second step of adding a bank card: it takes the card number, bank and mobile number
 * that the first step passed in the user_input_info bundle, collects the SMS code and confirms the
 * binding. On entry the code has already been sent, so the resend button starts counting down at
 * once and an SMS receiver is registered. Request 101 resends with the same inputs and 103
 * confirms with the typed code. On confirmation success the returned BankCardBean goes back to the
 * first step as the bankcard extra with RESULT_OK, and onDestroy unregisters the receiver.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.common.widget.LargeHintDividerEditText;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import common.ApiParams;
import common.ButtonCountdownTimer;
import common.CryptoUtil;
import common.ToastUtil;

import org.json.JSONException;

public class AddBankcardNewStep2Activity extends BaseNetActivity {
    // 手机验证码发送电话
    private TextView phoneNoText;
    // 获取验证码按钮
    private Button getIdentifyCodeBtn;
    // 输入验证码
    ZlEditText identifyCodeEdit;

    // 确定添加按钮
    Button addBtn;
    // 银行列表
    private ArrayList<BankBean> bankList = new ArrayList<BankBean>();
    /**
     * Registered at most once, guarded by the null checks in onCreate and on resend, and
     * unregistered and cleared in onDestroy.
     */
    private MySMSMonitor smsMonitor;
    // 所有协议条目，是关联本组件其他附属组件使用的数据。
    private ArrayList<Agreement> agreementList = new ArrayList<Agreement>();

    // 上一界面传递过来的信息
    private Bundle inputBundle;
    // 用于获取验证码的手机号码
    private String mobileNo;

    @Override
    public void onClickAntiFrequent(View view) {
        if (view == getIdentifyCodeBtn) {
            // 请求获得短信数字
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(101,
                    false));
        } else if (view == addBtn) {
            // 添加银行卡
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(103,
                    false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Precondition: the starting intent must carry this bundle with bankcard_mobile, since it
        // is read unchecked below and by request 101.
        inputBundle = intent.getBundleExtra("user_input_info");
        setContentView(R.layout.activity_add_bankcard_step2);
        setTitle("添加银行卡");
        phoneNoText = (TextView) findViewById(R.id.phoneNoText);
        getIdentifyCodeBtn = (Button) findViewById(R.id.getIdentifyCodeBtn);
        identifyCodeEdit = (ZlEditText) findViewById(R.id.identifyCodeEdit);
        addBtn = (Button) findViewById(R.id.addBtn);
        getIdentifyCodeBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        mobileNo = inputBundle.getString("bankcard_mobile");
        phoneNoText.setText("已经给您绑定的手机号码"
                + CryptoUtil.formatMobile(mobileNo)
                + "发送了一条验证码，请查验后填写：");
        addBtn.setOnClickListener(this);

        // Stays disabled until at least one character of the code is entered, as checked by the
        // watcher below.
        addBtn.setEnabled(false);
        TextWatcher stepWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果文本框中都已经输入了,下一步按钮可点击
                if (identifyCodeEdit.getUnformattedText().length() > 0) {
                    addBtn.setEnabled(true);
                } else {
                    addBtn.setEnabled(false);
                }
            }
        };

        identifyCodeEdit.input.addTextChangedListener(stepWatcher);

        // 验证码已发送，开始倒计时
        new ButtonCountdownTimer(getIdentifyCodeBtn).start();
        // 注册短信监听者
        if (smsMonitor == null) {
            smsMonitor = new MySMSMonitor();
            // The code input is held through a WeakReference, so the receiver does not keep the
            // view reachable by itself.
            smsMonitor.editTextRef = new WeakReference<LargeHintDividerEditText>(identifyCodeEdit.input);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(smsMonitor, filter);
        }
    }

    @Override
    protected HashMap<String, Object> requestData(int requestId) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        switch (requestId) {

            case 101:
                // 请求短信验证码
                String cardNo = inputBundle.getString("card_no");
                String bankName = inputBundle.getString("bank_name");
                String bankCode = inputBundle.getString("bank_code");
                String Mobil = inputBundle.getString("bankcard_mobile");
                map = ApiParams.bankcardSmsParams(cardNo, Mobil, bankCode,
                        bankName);
                break;
            case 103:
                // Only the typed code is sent; the card details are not repeated in this request.
                map = ApiParams.bankcardConfirmParams(identifyCodeEdit.getUnformattedText());
                break;

        }
        return map;
    }

    @Override

    @SuppressWarnings("unchecked")
    public void onRequestSuccess(int requestId, Object obj) {
        if (requestId == 101) {
            ToastUtil.showWithType(currentContext, 1, "发送成功");
            // Each successful resend restarts the countdown; the receiver is already registered
            // from onCreate, so the check below skips a second registration.
            new ButtonCountdownTimer(getIdentifyCodeBtn).start();
            // 注册短信监听者
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
                smsMonitor.editTextRef = new WeakReference<LargeHintDividerEditText>(identifyCodeEdit.input);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsMonitor, filter);
            }
        } else if (requestId == 103) {
            // 添加成功。
            Intent intent = new Intent();
            // The first step forwards this intent unchanged to its own caller and closes.
            intent.putExtra("bankcard", (BankCardBean) obj);
            setResult(RESULT_OK, intent);
            ToastUtil.showWithType(currentContext, 1, "添加成功");
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsMonitor != null) {
            // Unregisters the receiver registered in onCreate; the null check skips this when none
            // was registered.
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
    }
}
