/*
 * Collects the bank card number, the phone number reserved with the bank and the bank itself for
 * card binding, then hands them to the verification-code screen. Work is split into numbered
 * requests: requestData builds the parameters for each code and onRequestSuccess consumes the
 * matching result. Code 2 binds the card, 3 looks up the bank from the first seven card digits, 4
 * loads the real-name info, 5 and 6 load the bank list and 7 loads agreements. The chosen BankBean
 * lives in bankNameText's tag; the lookup or the bank picker writes it and binding reads it. Text
 * watchers and the agreement checkbox enable the next button only when every field is filled and
 * the agreement is accepted.
 */
package com.obverix.haoqidai.apply;

import android.app.Dialog;
import android.content.Intent;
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
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import util.AgreementPickerDialog;
import util.Analytics;
import util.AntiFrequentClickListener;
import util.ApiParams;
import util.BankAdapter;
import util.BankPickerDialog;
import util.DataCache;
import util.EditMenu;
import util.MessageCenter;
import util.MessageListener;
import util.ScanHelper;
import util.ScanResult;
import util.ToastUtil;

import org.json.JSONException;

public class BankCardBindingNewStep1Activity extends BaseNetActivity {
    /**
     * 银行卡号输入框
     */
    ZlEditText cardNoInput;

    private String scannedCardNo;

    /**
     * Backs the bank picker adapter. It is filled from the shared cache key 1002 or by requests 5
     * and 6, which clear and refill this same instance.
     */
    private ArrayList<BankBean> banks;

    /**
     * Loaded by request 7; while it is non-empty, tapping the agreement link reuses it instead of
     * asking the server again.
     */
    private ArrayList<Agreement> agreements;

    /**
     * Reloads the real-name info when message 302 arrives; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private MessageListener resultListener;

    /**
     * 手机号输入框
     */
    ZlEditText phoneInput;

    private TextView nameText;

    private TextView idNumberText;

    private EditMenu editMenu;

    private View agreementCheckLayout;

    @Override
    protected final HashMap<String, Object> requestData(int what) throws JSONException {

        if (2 == what) {// 绑卡
            // The tag holds the BankBean set by the BIN lookup or the bank picker. Its code and
            // name are sent along with the unformatted card and phone numbers.
            BankBean selectedBank = (BankBean) bankNameText.getTag();
            return ApiParams.bindCardParams(cardNoInput.getUnformattedText(),
                    selectedBank.getBankOrgCode(), selectedBank.getBankOrgName(),
                    phoneInput.getUnformattedText(), "");

        } else if (3 == what) {// 根据卡号前7位查询银行
            String cardNumbers = cardNoInput.getUnformattedText();
            // Shorter card numbers fall through to the null return. Storing the prefix here lets
            // cardNoWatcher skip repeat lookups: after 1234567 was queried, typing the 8 of
            // 12345678 sends nothing new.
            if (cardNumbers.length() >= 7) {
                binPrefix = cardNumbers.substring(0, 7);
                return ApiParams.binParams(binPrefix);
            }
        } else if (what == 5 || what == 6) {// 银行列表
            // Codes 5 and 6 send the same request; they differ only in whether the picker opens
            // afterwards.
            return ApiParams.bankListParams("2");
        } else if (what == 4) {// 实名信息
            return ApiParams.userRealNameParams();
        } else if (what == 7) {// 协议列表
            return ApiParams.agreementListParams("2");
        }
        return null;
    }

    @Override
    protected final void onRequestSuccess(int requestTag, Object result) {

        if (2 == requestTag) {
            // 跳转到输入验证码的页面
            Intent intent = new Intent();
            intent.setClass(this, BankCardBindingNewStep2Activity.class);
            BankBean selectedBank = (BankBean) bankNameText.getTag();
            Bundle b = new Bundle();
            // These bundle keys must match the ones step 2 reads from user_input_info.
            b.putString("card_no", cardNoInput.getUnformattedText());
            b.putString("bank_name", selectedBank.getBankOrgName());
            b.putString("bank_code", selectedBank.getBankOrgCode());
            b.putString("bankcard_mobile", phoneInput.getUnformattedText());
            intent.putExtra("user_input_info", b);
            startActivity(intent);
        } else if (3 == requestTag) {

            BankBean bankBean = (BankBean) result;
            bankNameText.setText(bankBean.getBankOrgName());
            // The text and the tag are set together, so the name shown is always the bean that
            // binding sends.
            bankNameText.setTag(bankBean);

            return;
        } else if (requestTag == 5){

            ArrayList<BankBean> bankList = (ArrayList<BankBean>) result;
            // Clearing and refilling the list, rather than replacing it, keeps the adapter reading
            // the current contents.
            banks.clear();
            banks.addAll(bankList);
            if (bankAdapter != null) {
                bankAdapter.notifyDataChanged();
            }
            // Caching under 1002 lets later openings of this screen skip the prefetch in onCreate.
            DataCache.getInstance().cache.put(1002, bankList);
            // Only request 5, started by tapping the bank name, opens the picker; request 6 is a
            // silent prefetch.
            showBankPicker();
        }else if (requestTag == 6) {

            ArrayList<BankBean> bankList = (ArrayList<BankBean>) result;
            banks.clear();
            banks.addAll(bankList);
            if (bankAdapter != null) {
                bankAdapter.notifyDataChanged();
            }
            DataCache.getInstance().cache.put(1002, bankList);

            return;
        } else if (requestTag == 4) {
            UserRealNameInfo userRealNameInfo = (UserRealNameInfo) result;
            idNumberText.setText(userRealNameInfo.getIdCardNo());
            nameText.setText(userRealNameInfo.getRealName());
        } else if (requestTag == 7) {
            agreements.clear();
            agreements.addAll((Collection<? extends Agreement>) result);
            showAgreementPicker();
        }
    }

    @Override
    protected final void onRequestFailed(int what, Object result) {
        if (what == 2) {
            // Only a failed bind shows the hint, in red; other failed requests leave the screen
            // unchanged.
            bankHintText
                    .setText(R.string.bank_binding_fail_hint);
            bankHintText.setTextColor(Color.parseColor("#ee5648"));
        }
    }

    /**
     * 当前显示的选择对话框
     */
    private Dialog pickerDialog = null;

    private TextView bankNameText;

    /**
     * True when launched with applyInfoEdit; in that case onResume leaves out the title-bar edit
     * action.
     */
    private boolean isApplyInfoEdit;

    /**
     * The last prefix sent for lookup. It is null until the first lookup, so reaching seven digits
     * for the first time always triggers one.
     */
    private String binPrefix;
    private TextView bankHintText;

    private BankAdapter bankAdapter;
    private ImageButton scanButton;
    private Button nextButton;
    private TextView agreementLink;
    private CheckBox agreeCheckBox;
    private RelativeLayout bankNameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        banks = new ArrayList<BankBean>();
        agreements = new ArrayList<Agreement>();
        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_bank_card_binding_step1);

        nameText = (TextView) findViewById(R.id.bank_card_binding_name);
        idNumberText = (TextView) findViewById(R.id.bank_card_binding_id);
        cardNoInput = (ZlEditText) findViewById(R.id.bank_card_binding_bank_card);
        cardNoInput.setFormatPattern(24, new int[]{4, 4, 4, 4});
        cardNoInput.input.addTextChangedListener(cardNoWatcher);
        phoneInput = (ZlEditText) findViewById(R.id.bank_card_binding_phonenumber);
        phoneInput.setFormatPattern(11, new int[]{3, 4, 4});
        bankNameText = (TextView) findViewById(R.id.bank_card_binding_bank_name);
        scanButton = (ImageButton) findViewById(R.id.bank_card_binding_take_photo);
        scanButton.setOnClickListener(this);
        bankHintText = (TextView) findViewById(R.id.bank_binding_hint);
        // The card field has two watchers, cardNoWatcher for the lookup and fieldWatcher for the
        // button. The bank name label is watched too, so filling it by lookup or picker can enable
        // the button.
        phoneInput.input.addTextChangedListener(fieldWatcher);
        bankNameText.addTextChangedListener(fieldWatcher);
        cardNoInput.input.addTextChangedListener(fieldWatcher);
        agreementLink = (TextView) findViewById(R.id.bank_card_binding_applying_contract);
        agreementLink.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.bank_card_binding_next_step_button);
        nextButton.setOnClickListener(this);
        bankNameLayout = (RelativeLayout) findViewById(R.id.bank_card_binding_bank_name_layout);
        bankNameText.setOnClickListener(this);
        // Stays disabled until fieldWatcher or the checkbox listener finds every field filled.
        nextButton.setEnabled(false);
        agreeCheckBox = (CheckBox) findViewById(R.id.bank_card_binding_checkbox_agree_contract);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Repeats fieldWatcher's test, because ticking the box changes no text and so
                // would not reach the text watchers.
                if (TextUtils.isEmpty(cardNoInput.getUnformattedText())
                        || TextUtils.isEmpty(phoneInput.getUnformattedText())
                        || TextUtils.isEmpty(bankNameText.getText())
                        || !agreeCheckBox.isChecked()) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        agreementCheckLayout = findViewById(R.id.agreementCheckLayout);
        agreementCheckLayout.setOnClickListener(new AntiFrequentClickListener() {

            @Override
            public void onClickAntiFrequent(View v) {
                // Tapping anywhere on the row toggles the box, which runs the listener above.
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());

            }
        });

        // A bank list cached under 1002 is used directly; otherwise request 6 fetches it in the
        // background without opening the picker.
        Object cachedData = DataCache.getInstance().cache.get(1002);
        if (cachedData != null) {
                banks.addAll((Collection<? extends BankBean>) cachedData);
        } else {
            MyApplication.getInstance().threadPool.execute(new RequestThread(6, true));
        }
        // The loading indicator covers request 4, the real-name info that fills the name and ID
        // labels.
        showLoading("请稍等...");
        MyApplication.getInstance().threadPool.execute(new RequestThread(4, false));

        isApplyInfoEdit = getIntent().getBooleanExtra("applyInfoEdit", false);
        resultListener = new MessageListener() {
            @Override
            public void onMessage(int nResult, Object arg) {
               if (nResult == 302) {
                    showLoading("请稍等...");
                    MyApplication.getInstance().threadPool.execute(new RequestThread(4, false));
                }
            }
        };
        // The code is recorded on the listener as well as registered with the message center under
        // 302.
        resultListener.codes.add(302);
        MessageCenter.getInstance().register(302, resultListener);
    }


    @Override
    public void onResume() {
        super.onResume();
        // A new EditMenu and title action are installed on every resume, unless the screen was
        // opened for editing application info.
        if (!isApplyInfoEdit) {
            editMenu = new EditMenu(this);
            titleBar.setRightText("修改资料");
            titleBar.setRightTitleAreaOnClickListener(new TitleBar.OnTitleClickListener() {
                @Override
                public void onClick() {
                    editMenu.showEditMode(true);
                    Analytics.trackEvent(BankCardBindingNewStep1Activity.this, "apply_bankcard_editmenu", "申请-银行卡修改资料");
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the listener stops receiving 302 after the
        // screen is gone.
        resultListener.unregister();
    }

    private TextWatcher fieldWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Enables the button only when the card number, phone and bank name are all non-empty
            // and the box is ticked. Clearing any field disables it again.
            if (TextUtils.isEmpty(cardNoInput.getUnformattedText())
                    || TextUtils.isEmpty(phoneInput.getUnformattedText())
                    || TextUtils.isEmpty(bankNameText.getText())
                    || !agreeCheckBox.isChecked()) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 银行卡号监听器
     */
    private TextWatcher cardNoWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String cardNos = cardNoInput.getValue();
            // Only a new seven-digit prefix triggers request 3; binPrefix itself is updated when
            // that request builds its parameters.
            if (cardNos.length() >= 7 && !cardNos.substring(0, 7).equals(binPrefix)) {
                MyApplication.getInstance().threadPool.execute(new RequestThread(3, true));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 点击响应事件
     */
    @Override
    public void onClickAntiFrequent(View view) {
        if (view == nextButton) {
            String mobile = phoneInput.getUnformattedText();
            // 不是合法的11位手机号则提示信息
            if (mobile == null || !mobile.matches("1[34578][0-9]{9}")) {
                String message = getString(R.string.verify_mobile_no_failed);
                if (message != null) {
                    ToastUtil.show(currentContext, message);
                }
                return;
            }
            Analytics.trackEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            // 向服务器请求数据
            showLoading("请稍等...");
            // Request 2 binds the card; success opens step 2, and failure shows the red hint.
            MyApplication.getInstance().threadPool.execute(new RequestThread(2, false));
        } else if (view == agreementLink) {
            // Agreements are fetched only once; later taps open the picker straight away.
            if(agreements.size() > 0){
                showAgreementPicker();
            }else{
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(7, false));
            }
        } else if (bankNameText == view) {
            // With no bank list yet, request 5 fetches one and opens the picker when it arrives.
            if(banks==null||banks.size()==0){
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(5, false));
            }else{
                showBankPicker();
            }
        } else if (scanButton == view) {
            Analytics.trackEvent(this, "apply_bankcard_scan", "申请-银行卡无卡银行卡扫描");
            ScanHelper.startScan(this, ScanHelper.ScanType.SCAN_TYPE_BANK, null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 银行卡扫描结果
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            int status = data.getIntExtra("result_status", 2);
            if (status == 11) {
                ScanResult r = (ScanResult) data.getSerializableExtra("reuslt_Serializable_bean");
                scannedCardNo = r.cardNo;
                cardNoInput.setText(scannedCardNo);
            }
        }
    }

    private void showBankPicker() {
        // Both pickers share pickerDialog, so opening one closes whichever is showing.
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }

        // The adapter is built once and reads banks on each call, so notifyDataChanged after
        // requests 5 and 6 refreshes it.
        if (bankAdapter == null) {
            bankAdapter = new BankAdapter(this) {
                @Override
                public int getCount() {

                    return banks.size();
                }

                @Override
                protected CharSequence getItemText(int position) {

                    return banks.get(position).getBankOrgName();
                }
            };
        }
        pickerDialog = new BankPickerDialog(this, bankAdapter,
                new BankPickerDialog.OnBankSelectedListener() {

                    @Override
                    public void onBankSelected(int index) {
                        // The index points into banks, the same list the adapter counts.
                        BankBean bankBean = banks.get(index);
                        bankNameText.setText(bankBean.getBankOrgName());
                        bankNameText.setTag(bankBean);
                    }
                });

        pickerDialog.show();
    }

    private void showAgreementPicker() {
        if (pickerDialog != null && pickerDialog.isShowing()) {
            pickerDialog.dismiss();
        }
        // Passes the card number and bank name as they are when the picker opens.
        pickerDialog = new AgreementPickerDialog(this, cardNoInput.getUnformattedText(), bankNameText.getText().toString(), agreements);
        pickerDialog.show();
    }
}
