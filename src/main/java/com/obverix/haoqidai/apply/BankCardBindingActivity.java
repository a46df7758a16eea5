/*
 * Binds a bank card during a credit application: it shows the user's real name and ID number and
 * collects the card number, the bank, the reserved phone number, an SMS code and acceptance of the
 * agreement. Work is split into numbered requests, each started as a RequestThread on the
 * application thread pool, with requestData building the parameters for a number and
 * onRequestSuccess or onRequestFailed handling the outcome by the same number. Text watchers and
 * the checkbox listener keep the next button enabled only while all inputs are filled and the
 * agreement is checked. A successful bind (request 2) opens the waiting screen and posts message
 * 301, and message 302 from MessageCenter reloads the real-name data.
 */
package com.obverix.haoqidai.apply;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.common.widget.TitleBar;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.UserRealNameInfo;
import com.obverix.haoqidai.util.MySMSMonitor;
import com.obverix.hqdapp.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import support.AgreementDialog;
import support.ApiParams;
import support.BankCardScanResult;
import support.ButtonCountdownTimer;
import support.CardScanner;
import support.DataCache;
import support.EditInfoMenu;
import support.EventTracker;
import support.ListPickerDialog;
import support.MessageCenter;
import support.MessageListener;
import support.TextListAdapter;
import support.ToastUtil;
import support.UserProfile;
import support.ViewClickListener;

import org.json.JSONException;

/**
 * 申请额度的银行卡绑定界面
 */
public class BankCardBindingActivity extends BaseNetActivity {
    private TextView nameText;
    private TextView idText;
    ZlEditText bankCardEdit;
    ZlEditText phoneEdit;
    ZlEditText verifyCodeEdit;
    private Button verifyButton;
    Button nextStepButton;
    private RelativeLayout bankNameLayout;
    TextView bankNameText;
    private ImageButton takePhotoButton;
    private TextView bindingFailHint;
    private TextView contractText;
    CheckBox agreeCheckBox;

    /**
     * One slot is shared by the bank picker and the agreement dialog; both show methods dismiss a
     * visible dialog first, so at most one is open at a time.
     */
    private Dialog dialog = null;
    /**
     * The picker adapter reads this list directly, so it is cleared and refilled in place rather
     * than replaced, and the adapter is refreshed afterwards.
     */
    private ArrayList<BankBean> bankList = new ArrayList<>();
    /**
     * Filled by request 7 and kept, so later taps on the contract text open the dialog without
     * another request.
     */
    private ArrayList<Agreement> agreementList = new ArrayList<Agreement>();
    private String scannedCardNo;//扫描记录的银行卡号
    private ButtonCountdownTimer countDownTimer;//验证码按钮倒计时
    /**
     * Holds the last seven-digit prefix sent for lookup; it is set in requestData case 3, and the
     * prefix watcher compares against it so that typing "62220210" after "6222021" sends no second
     * lookup.
     */
    private String bankCardPrefix;

    private MySMSMonitor smsMonitor;
    private TextListAdapter bankListAdapter;
    private EditInfoMenu editMenu;

    private View contractCheckLayout;

    /**
     * Read from the "applyInfoEdit" extra; in edit mode the button says confirm and the title bar
     * gets no edit menu.
     */
    private boolean isEditMode;


    /**
     * On message 302 the real-name request 4 is run again, so the name and ID fields show fresh
     * data.
     */
    private MessageListener resultListener = new MessageListener() {
        @Override
        public void onMessage(int messageId, Object messageBody) {
            if (messageId == 302) {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(4, false));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_bank_card_binding);

        nameText = (TextView) findViewById(R.id.bank_card_binding_name);
        idText = (TextView) findViewById(R.id.bank_card_binding_id);
        bankCardEdit = (ZlEditText) findViewById(R.id.bank_card_binding_bank_card);
        bankCardEdit.setFormatPattern(24, new int[]{4, 4, 4, 4});
        // The prefix watcher is added before inputWatcher, so on each card-number change the bank
        // lookup is checked first and then the button state.
        bankCardEdit.input.addTextChangedListener(prefixWatcher);
        phoneEdit = (ZlEditText) findViewById(R.id.bank_card_binding_phonenumber);
        phoneEdit.setFormatPattern(11, new int[]{3, 4, 4});
        verifyCodeEdit = (ZlEditText) findViewById(R.id.bank_card_binding_verifying);
        verifyButton = (Button) findViewById(R.id.bank_card_binding_verifying_button);
        verifyButton.setOnClickListener(this);
        bankNameText = (TextView) findViewById(R.id.bank_card_binding_bank_name);
        takePhotoButton = (ImageButton) findViewById(R.id.bank_card_binding_take_photo);
        takePhotoButton.setOnClickListener(this);
        bindingFailHint = (TextView) findViewById(R.id.bank_binding_hint);

        // All four inputs share one watcher, so an edit to any of them re-evaluates whether the
        // next button may be enabled.
        phoneEdit.input.addTextChangedListener(inputWatcher);
        bankNameText.addTextChangedListener(inputWatcher);
        verifyCodeEdit.input.addTextChangedListener(inputWatcher);
        bankCardEdit.input.addTextChangedListener(inputWatcher);

        contractText = (TextView) findViewById(R.id.bank_card_binding_applying_contract);
        contractText.setOnClickListener(this);

        nextStepButton = (Button) findViewById(R.id.bank_card_binding_next_step_button);
        nextStepButton.setOnClickListener(this);

        bankNameLayout = (RelativeLayout) findViewById(R.id.bank_card_binding_bank_name_layout);
        bankNameText.setOnClickListener(this);
        // The button starts disabled; only inputWatcher and the checkbox listener can enable it.
        nextStepButton.setEnabled(false);

        agreeCheckBox = (CheckBox) findViewById(R.id.bank_card_binding_checkbox_agree_contract);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling the agreement fires no TextWatcher, so the same five checks as in
                // inputWatcher are repeated here.
                if (TextUtils.isEmpty(bankCardEdit.getUnformattedText()) ||
                        TextUtils.isEmpty(phoneEdit.getUnformattedText()) ||
                        TextUtils.isEmpty(verifyCodeEdit.getUnformattedText()) ||
                        TextUtils.isEmpty(bankNameText.getText()) ||
                        !agreeCheckBox.isChecked()) {
                    nextStepButton.setEnabled(false);
                } else {
                    nextStepButton.setEnabled(true);
                }
            }
        });
        contractCheckLayout = findViewById(R.id.agreementCheckLayout);
        contractCheckLayout.setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Tapping anywhere on the row flips the checkbox, which in turn runs the change
                // listener above.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        // The profile singleton is created on demand, and its cached name and ID are shown at once
        // until request 4 returns and overwrites them.
        if (UserProfile.instance == null) {
            UserProfile.instance = new UserProfile(this);
        }
        UserProfile userInfo = UserProfile.instance;
        idText.setText(userInfo.idCardNo);
        nameText.setText(userInfo.realName);


        // 获取银行列表
        Object banks = DataCache.getInstance().map.get(1002);
        // A list cached under key 1002 is reused; otherwise request 6 loads it in the background
        // without opening the picker.
        if (banks != null) {
            bankList.addAll((List<BankBean>) banks);
        } else {
            MyApplication.getInstance().threadPool.execute(new RequestThread(6, true));
        }
        showLoading("请稍等...");
        // The real-name request is sent on every creation, whether or not the cached profile
        // already had values.
        MyApplication.getInstance().threadPool.execute(new RequestThread(4, false));

        isEditMode = getIntent().getBooleanExtra("applyInfoEdit", false);
        if (isEditMode) {
            nextStepButton.setText("确认修改");
        }

        // The id is added to the listener's own list before registering, and the listener is
        // unregistered again in onDestroy.
        resultListener.messageIds.add(302);
        MessageCenter.getInstance().register(302, resultListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Outside edit mode each resume builds a new EditInfoMenu and rebinds the title bar's
        // right action to show it.
        if (!isEditMode) {
            editMenu = new EditInfoMenu(this);

            titleBar.setRightText("修改资料");
            titleBar.setRightTitleAreaOnClickListener(new TitleBar.OnTitleClickListener() {
                @Override
                public void onClick() {
                    editMenu.show(true);
                    EventTracker.onEvent(BankCardBindingActivity.this, "apply_bankcard_editmenu", "申请-银行卡修改资料");

                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A receiver exists only after a code request succeeded, so it is unregistered only in
        // that case.
        if (smsMonitor != null) {
            unregisterReceiver(smsMonitor);
            smsMonitor = null;
        }
        resultListener.unregister();

    }

    // 请求编号：1 验证码，2 绑卡下一步，3 卡号前缀查银行，4 实名信息，5/6 银行列表，7 协议
    @Override
    protected final HashMap<String, Object> requestData(int id) throws JSONException {
        HashMap<String, Object> params = null;
        switch (id) {
            case 1:
                params = ApiParams.getVerifyCodeParams(phoneEdit.getValue().toString(), "001");
                break;
            case 2:
                // The tag holds the BankBean stored either by the picker or by the prefix lookup
                // (request 3).
                BankBean bankBean = (BankBean) bankNameText.getTag();
                params = ApiParams.getBindBankCardParams(
                        idText.getText().toString(),
                        nameText.getText().toString(),
                        bankCardEdit.getUnformattedText(),
                        bankBean.getBankOrgCode(),
                        bankBean.getBankOrgName(),
                        phoneEdit.getUnformattedText(),
                        verifyCodeEdit.getUnformattedText(),
                        ""
                );
                break;
            case 3:
                String bankCard = bankCardEdit.getUnformattedText();
                // With fewer than seven digits, for example "622202", no prefix is stored and
                // params stays null.
                if (bankCard.length() >= 7) {
                    bankCardPrefix = bankCard.substring(0, 7);
                    params = ApiParams.getBankByPrefixParams(bankCardPrefix);
                }
                break;
            case 5:
            // Requests 5 and 6 send the same parameters; they differ only in what onRequestSuccess
            // does with the result.
            case 6:
                params = ApiParams.getBankListParams("2");
                break;
            case 4:
                params = ApiParams.getRealNameParams();
                break;
            case 7:
                params = ApiParams.getAgreementParams("2");
                break;
        }

        return params;
    }

    @Override
    protected final void onRequestSuccess(int id, Object response) {
        if (1 == id) {
            // A new countdown starts after each successful send and is applied to the verify
            // button.
            countDownTimer = new ButtonCountdownTimer(verifyButton);
            countDownTimer.start();
            ToastUtil.show(currentContext, 1, "发送成功");
            verifyCodeEdit.setText("");
            //for sms
            if (smsMonitor == null) {
                smsMonitor = new MySMSMonitor();
                smsMonitor.editTextRef = new WeakReference<>(verifyCodeEdit.input);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.provider.Telephony.SMS_RECEIVED");
                registerReceiver(smsMonitor, filter);
            }

        } else if (2 == id) {
            // After a successful bind the waiting screen is opened, this activity finishes, and
            // message 301 is posted to MessageCenter.
            Intent intent = new Intent();
            intent.setClass(BankCardBindingActivity.this, CreditsApplyingWaitActivity.class);
            startActivity(intent);
            finish();
            MessageCenter.getInstance().sendMessage(301);
        } else if (3 == id) {
            BankBean bankBean = (BankBean) response;
            bankNameText.setText(bankBean.getBankOrgName());
            bankNameText.setTag(bankBean);
        } else if (5 == id) {
            ArrayList<BankBean> list = (ArrayList) response;
            bankList.clear();
            bankList.addAll(list);
            if (bankListAdapter != null) {
                bankListAdapter.refresh();
            }
            // Caching under key 1002 lets the next creation of this screen skip the bank-list
            // request.
            DataCache.getInstance().map.put(1002, list);
            showBankPicker();
        } else if (6 == id) {
            ArrayList<BankBean> list = (ArrayList) response;
            bankList.clear();
            bankList.addAll(list);
            if (bankListAdapter != null) {
                bankListAdapter.refresh();
            }
            DataCache.getInstance().map.put(1002, list);

        } else if (id == 4) {
            UserRealNameInfo uri = (UserRealNameInfo) response;
            idText.setText(uri.getIdCardNo());
            nameText.setText(uri.getRealName());
        } else if (7 == id) {
            // The agreements replace any earlier ones, and the dialog opens because this request
            // only starts from a tap on the contract text.
            agreementList.clear();
            agreementList.addAll((Collection<? extends Agreement>) response);
            showAgreementDialog();
        }
    }

    @Override
    protected final void onRequestFailed(int id, Object response) {
        // Only a failed bind shows feedback here, as a red hint under the form; other failed
        // requests get no handling in this method.
        if (2 == id) {
            bindingFailHint.setText(R.string.bank_binding_fail_hint);
            bindingFailHint.setTextColor(Color.parseColor("#ee5648"));
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == nextStepButton) {
            String mobile = phoneEdit.getUnformattedText();
            // The number must be exactly 11 digits, start with 1, and have 3, 4, 5, 7 or 8 second:
            // "13812345678" passes, while "12812345678" fails on its second digit.
            if (mobile == null || !mobile.matches("1[34578][0-9]{9}")) {
                String text = getString(R.string.verify_mobile_no_failed);
                if (text != null)
                    ToastUtil.show(currentContext, text);
                return;
            }
            EventTracker.onEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(2, false));
        } else if (v == contractText) {
            // Agreements already loaded are shown straight away; otherwise request 7 loads them
            // and its success opens the dialog.
            if (agreementList.size() > 0) {
                showAgreementDialog();
            } else {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(7, false));
            }
        } else if (bankNameText == v) {
            // With no banks known yet, request 5 loads them and its success handler opens the
            // picker.
            if (bankList == null || bankList.size() == 0) {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(5, false));
            } else {
                showBankPicker();
            }
        } else if (takePhotoButton == v) {
            EventTracker.onEvent(this, "apply_bankcard_scan", "申请-银行卡无卡银行卡扫描");
            // The scan result comes back through onActivityResult, which reads only request code
            // 2.
            CardScanner.startScan(this, CardScanner.ScanType.SCAN_TYPE_BANK, null);
        } else if (verifyButton == v) {
            String mobile = phoneEdit.getUnformattedText();
            if (mobile == null || !mobile.matches("1[34578][0-9]{9}")) {
                String text = getString(R.string.verify_mobile_no_failed);
                if (text != null)
                    ToastUtil.show(currentContext, text);
                return;
            }
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is used only with request code 2, RESULT_OK, non-null data and status 11; a
        // missing status extra defaults to 2, so it is ignored.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int status = data.getIntExtra("result_status", 2);

                    // 扫描成功
                    if (status == 11) {
                        BankCardScanResult bankScannedInfo = (BankCardScanResult) data.getSerializableExtra("reuslt_Serializable_bean");
                        // The scanned number is kept in scannedCardNo and also written into the
                        // card input.
                        scannedCardNo = bankScannedInfo.cardNumber;
                        bankCardEdit.setText(scannedCardNo);
                    }
                }
            }
        }
    }

    private void showBankPicker() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The adapter is built once and reads bankList live, so later list updates only need
        // refresh() instead of a new adapter.
        if (bankListAdapter == null) {
            bankListAdapter = new TextListAdapter(this) {
                @Override
                public int getItemCount() {
                    return bankList.size();
                }

                @Override
                protected CharSequence getItemText(int position) {
                    return bankList.get(position).getBankOrgName();
                }
            };
        }
        dialog = new ListPickerDialog(this, bankListAdapter,
                new ListPickerDialog.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // The chosen BankBean goes into the tag because request 2 reads its code
                        // and name from there.
                        BankBean bankBean = bankList.get(position);
                        bankNameText.setText(bankBean.getBankOrgName());
                        bankNameText.setTag(bankBean);
                    }
                }
        );
        dialog.show();
    }

    private void showAgreementDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // The dialog gets the current card number and bank name along with the loaded agreements.
        dialog = new AgreementDialog(this, bankCardEdit.getUnformattedText(), bankNameText.getText().toString(), agreementList);
        dialog.show();
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when the card, phone and code inputs and the bank name
            // are all non-empty and the agreement is checked; any single gap disables it.
            if (TextUtils.isEmpty(bankCardEdit.getUnformattedText()) ||
                    TextUtils.isEmpty(phoneEdit.getUnformattedText()) ||
                    TextUtils.isEmpty(verifyCodeEdit.getUnformattedText()) ||
                    TextUtils.isEmpty(bankNameText.getText()) ||
                    !agreeCheckBox.isChecked()) {
                nextStepButton.setEnabled(false);
            } else {
                nextStepButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


    private TextWatcher prefixWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String bankCard = bankCardEdit.getValue();
            // Once the card value has at least seven characters, a first-seven prefix different
            // from the last one looked up starts request 3 in the background.
            if (bankCard.length() >= 7) {
                if (!bankCard.substring(0, 7).equals(bankCardPrefix)) {
                    MyApplication.getInstance().threadPool.execute(new RequestThread(3, true));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
