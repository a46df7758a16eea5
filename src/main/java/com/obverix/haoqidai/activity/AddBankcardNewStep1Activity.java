/*
 * Collects the first step of adding a bank card: the masked real name, card number, bank, reserved
 * mobile number and agreement consent. It then asks the server to send an SMS code and hands the
 * inputs to AddBankcardNewStep2Activity. Clicks and text watchers queue numbered requests on the
 * application thread pool; requestData builds each request's parameters from the current views and
 * onRequestSuccess applies the reply, with the id tying the two together. The chosen BankBean
 * travels as the tag of bankNameText, set either by the bank list dialog or by the card-bin
 * lookup, and both the SMS request and the step-two handoff read it back. When step two finishes
 * with RESULT_OK, its result is passed up and this screen closes too.
 */
package com.obverix.haoqidai.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import common.AgreementDialog;
import common.AntiFrequentClickListener;
import common.ApiParams;
import common.CardScanner;
import common.DataCache;
import common.ListSelectDialog;
import common.ScanCardInfo;
import common.TextListAdapter;
import common.ToastUtil;
import common.UserManager;

import org.json.JSONException;

public class AddBankcardNewStep1Activity extends BaseNetActivity {
    /**
     * Holds whichever dialog is current, bank list or agreement; both show methods dismiss a
     * visible one before replacing it, so only one is open at a time.
     */
    private Dialog dialog = null;
    // 姓名
    TextView idNameText;
    // 银行卡号
    ZlEditText bankcardNoEdit;
    // 银行名称
    TextView bankNameText;
    // 手机号码
    ZlEditText phoneNoEdit;
    // 服务协议checkbox
    CheckBox agreementCheckBox;
    // 扫描银行卡按钮
    private ImageView scanCardNoBtn;
    // 下一步按钮
    Button nextBtn;
    // 阅读协议文本
    private TextView serviceAgreementsText;
    // 服务协议CheckBox父布局
    private View agreementCheckLayout;
    // 银行列表
    private ArrayList<BankBean> bankList = new ArrayList<BankBean>();
    /**
     * Created on the first bank dialog and reused; it reads bankList on each call, so refreshing
     * it after the list is reloaded shows the new banks.
     */
    private TextListAdapter bankNameAdapter;
    // 所有协议条目，是关联本组件其他附属组件使用的数据。
    private ArrayList<Agreement> agreementList = new ArrayList<Agreement>();
    /**
     * Request code for step two; onActivityResult forwards the result and finishes only when this
     * code comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_STEP2 = 201;
    // 当前卡bin的前7位
    String currentBinPrefix;

    @Override
    public void onClickAntiFrequent(View view) {
        // The next button is enabled only once all inputs are filled and the agreement is checked,
        // but the mobile number's form is checked here: 11 digits, first 1, second one of 3, 4, 5,
        // 7 or 8, so 13812345678 passes and 12812345678 fails on the second digit.
        if (view == nextBtn) {
            String mobileNo = phoneNoEdit.getUnformattedText();
            if (mobileNo == null || !mobileNo.matches("1[34578][0-9]{9}")) {
                String msg = getString(R.string.verify_mobile_no_failed);
                if (msg != null)
                    ToastUtil.show(currentContext, msg);
            } else {
                // Request 103 asks the server to send an SMS code; its success opens step two.
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(103,
                        false));
            }
        } else if (view == serviceAgreementsText) {
            // Agreements are fetched once with request 106; after that the stored list is shown
            // without another request.
            if (agreementList.size() > 0)
                showAgreementDialog();
            else {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(106,
                        false));
            }
        } else if (view == bankNameText) {
            // With no banks yet (cache miss and request 105 not back), request 102 loads them and
            // its success opens the dialog itself.
            if (bankList == null || bankList.size() == 0) {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(102,
                        false));
            } else {
                showBankDialog();
            }
        } else if (view == scanCardNoBtn) {
            CardScanner.startScan(this, CardScanner.ScanType.SCAN_TYPE_BANK, null);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描银行卡返回
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // Only a status of 11 with a non-null bean fills the card field; a missing extra
            // defaults to 2 and is ignored.
            int uffResultStatus = data.getIntExtra("result_status", 2);
            if (uffResultStatus == 11) {
                ScanCardInfo tblCardInfo = (ScanCardInfo) data.getSerializableExtra("reuslt_Serializable_bean");
                if (null != tblCardInfo) {
                    String cardNumber = tblCardInfo.cardNumber;
                    bankcardNoEdit.setText(cardNumber);
                }
            }
        } else if (requestCode == REQUEST_CODE_STEP2 && resultCode == RESULT_OK) {
            // Passes step two's result data, which carries the added card, to the caller and
            // closes this step as well.
            setResult(RESULT_OK, data);
            finish();
        }

    }

    private void showBankDialog() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        if (bankNameAdapter == null) {
            bankNameAdapter = new TextListAdapter(this) {
                @Override
                public int getSize() {
                    return bankList.size();
                }

                @Override
                protected CharSequence getItemText(int i) {
                    return bankList.get(i).getBankOrgName();
                }
            };
        }
        dialog = new ListSelectDialog(this, bankNameAdapter, new ListSelectDialog.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int which) {
                // The index matches bankList as the adapter showed it; the whole BankBean goes
                // into the tag because the SMS request needs its code, not just the displayed
                // name.
                BankBean tempBank = bankList.get(which);
                bankNameText.setText(tempBank.getBankOrgName());
                bankNameText.setTag(tempBank);
            }
        });
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard_step1);
        setTitle("添加银行卡");
        idNameText = (TextView) findViewById(R.id.idNameText);
        bankcardNoEdit = (ZlEditText) findViewById(R.id.bankcardNoEdit);
        bankNameText = (TextView) findViewById(R.id.bankNameText);
        phoneNoEdit = (ZlEditText) findViewById(R.id.phoneNoEdit);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreementCheckBox);
        serviceAgreementsText = (TextView) findViewById(R.id.serviceAgreements);
        scanCardNoBtn = (ImageView) findViewById(R.id.scanCardNoBtn);
        nextBtn = (Button) findViewById(R.id.nextBtn);
        agreementCheckLayout = findViewById(R.id.agreementCheckLayout);

        agreementCheckLayout.setOnClickListener(new AntiFrequentClickListener() {

            @Override
            public void onSingleClick(View v) {
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
            }
        });

        // The name shown is masked: the first character becomes *, so a three-character name keeps
        // only its last two; a one-character name is shown as is, and missing user info leaves the
        // field empty.
        String realName = (UserManager.getInstance().userInfo != null) ? UserManager.getInstance().userInfo
                .getRealName() : null;
        if (realName != null && realName.length() > 1) {
            realName = "*" + realName.substring(1);
        }
        idNameText.setText(realName);
        bankcardNoEdit.setFormatPattern(24, new int[]{4});
        // For the phone field the groups 3, 4 and 4 add up to the length 11 used in the mobile
        // number check.
        phoneNoEdit.setFormatPattern(11, new int[]{3, 4, 4});
        nextBtn.setOnClickListener(this);
        serviceAgreementsText.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        scanCardNoBtn.setOnClickListener(this);

        // 检查下一步按钮是否可点击
        nextBtn.setEnabled(false);
        // Re-evaluates the four conditions after any edit to card number, bank name or phone; the
        // checkbox listener below repeats the same test because checking the box changes no text.
        TextWatcher stepWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 如果所有文本框中都已经输入了,下一步按钮可点击
                if (bankcardNoEdit.getUnformattedText().length() > 0
                        && bankNameText.getText().length() > 0
                        && phoneNoEdit.getUnformattedText().length() > 0
                        && agreementCheckBox.isChecked()) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        };
        bankcardNoEdit.input.addTextChangedListener(stepWatcher);
        // Watching bankNameText means a bank picked from the dialog or filled by the bin lookup
        // also updates the button.
        bankNameText.addTextChangedListener(stepWatcher);
        phoneNoEdit.input.addTextChangedListener(stepWatcher);

        // 自动识别银行名称
        ZlEditText tempInput = bankcardNoEdit;
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String cardNo = bankcardNoEdit.getValue();

                // The first 7 digits are the bin; currentBinPrefix starts null and is set in
                // requestData for 104, so typing the 7th digit of 6222021 queues a lookup, further
                // digits with the same prefix do not, and editing any of the first 7 queues a new
                // one.
                if (cardNo.length() >= 7) {
                    if (!cardNo.substring(0, 7).equals(currentBinPrefix)) {
                        // bin号码为前7位，若变化了，需重新获取银行信息。
                        MyApplication.getInstance().threadPool.execute(new RequestThread(104, true));
                    }
                }
            }
        };
        tempInput.input.addTextChangedListener(watcher);

        // 检查协议checkbox是否选中了
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // 如果所有文本框中都已经输入了,下一步按钮可点击
                if (bankcardNoEdit.getUnformattedText().length() > 0
                        && bankNameText.getText().length() > 0
                        && phoneNoEdit.getUnformattedText().length() > 0
                        && agreementCheckBox.isChecked()) {
                    nextBtn.setEnabled(true);
                } else {
                    nextBtn.setEnabled(false);
                }
            }
        });

        // 加载数据
        final Integer GET_CACHED_BANK_LIST = 1002;
        // Key 1002 is shared with both bank-list replies, which store the list there; a cached
        // list skips request 105.
        List<BankBean> cachedBanklist = (List<BankBean>) DataCache.getInstance().cache.get(GET_CACHED_BANK_LIST);
        if (cachedBanklist != null) {
            bankList.addAll(cachedBanklist);
        } else {
            // Background load of the bank list; unlike 102, its reply does not open the dialog.
            MyApplication.getInstance().threadPool.execute(new RequestThread(105,
                    true));
        }
    }

    @Override
    protected HashMap<String, Object> requestData(int requestId) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Each id builds its parameters from current view state; an id with no case, or 104 when
        // the card has fewer than 7 digits, returns the empty map.
        switch (requestId) {
            case 106:
                map = ApiParams.agreementParams("3");
                break;

            case 103:
                // 请求短信验证码
                BankBean chosenBank = (BankBean) bankNameText.getTag();
                map = ApiParams.bankcardSmsParams(bankcardNoEdit.getUnformattedText(),
                        phoneNoEdit.getUnformattedText(),
                        chosenBank.getBankOrgCode(), chosenBank.getBankOrgName());
                break;

            case 102:
            // 102 (user click) and 105 (on create) send the same request; onRequestSuccess tells
            // them apart by id.
            case 105:
                map = ApiParams.bankListParams("2");
                break;
            case 104:
                // 根据卡号前7位查询银行信息
                String curCardNo = bankcardNoEdit.getUnformattedText();
                if (curCardNo.length() >= 7) {
                    // Recording the prefix here, before the reply arrives, is what stops the
                    // watcher from queuing again for the same 7 digits.
                    currentBinPrefix = curCardNo.substring(0, 7);
                    map = ApiParams.bankBinParams(currentBinPrefix);
                }
                break;
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    @Override

    public void onRequestSuccess(int requestId, Object obj) {
        // The bundle keys card_no, bank_name, bank_code and bankcard_mobile are the ones
        // AddBankcardNewStep2Activity reads back to resend the code.
        if (requestId == 103) {
            // 请求短信验证码成功
            Intent intent = new Intent(this, AddBankcardNewStep2Activity.class);
            BankBean chosenBank = (BankBean) bankNameText.getTag();
            Bundle inputInfoBundle = new Bundle();
            inputInfoBundle.putString("card_no", bankcardNoEdit.getUnformattedText());
            inputInfoBundle.putString("bank_name", chosenBank.getBankOrgName());
            inputInfoBundle.putString("bank_code", chosenBank.getBankOrgCode());
            inputInfoBundle.putString("bankcard_mobile", phoneNoEdit.getUnformattedText());
            intent.putExtra("user_input_info", inputInfoBundle);
            startActivityForResult(intent, REQUEST_CODE_STEP2);

        } else if (requestId == 102) {
            ArrayList<BankBean> tempBanklist = (ArrayList<BankBean>) obj;
            // The list is replaced in place so the adapter, which reads this field, sees the new
            // entries after refresh.
            bankList.clear();
            bankList.addAll(tempBanklist);
            if (bankNameAdapter != null)
                bankNameAdapter.refresh();
            final Integer GET_CACHED_BANK_LIST = 1002;
            DataCache.getInstance().cache.put(GET_CACHED_BANK_LIST, tempBanklist);
            // 主动的行为进行了，手动显示银行列表。
            showBankDialog();
        } else if (requestId == 105) {
            // 自动请求银行列表的响应。
            ArrayList<BankBean> tempBanklist = (ArrayList<BankBean>) obj;
            bankList.clear();
            bankList.addAll(tempBanklist);
            if (bankNameAdapter != null)
                bankNameAdapter.refresh();
            final Integer GET_CACHED_BANK_LIST = 1002;
            DataCache.getInstance().cache.put(GET_CACHED_BANK_LIST, tempBanklist);
        } else if (requestId == 106) {
            // Replaces any earlier list; the dialog is shown only after the items are in.
            agreementList.clear();
            agreementList.addAll((Collection<? extends Agreement>) obj);
            showAgreementDialog();
        } else if (requestId == 104) {
            // The looked-up bank overrides any bank picked by hand, in both text and tag.
            BankBean currentBank = (BankBean) obj;
            // 自动将当前正确的银行名称显示出来
            bankNameText.setText(currentBank.getBankOrgName());
            bankNameText.setTag(currentBank);
        }
    }

    // 显示支持协议对话框
    private void showAgreementDialog() {
        // 显示协议条目
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // Built with the current bank name and card number, so it reflects whatever is entered at
        // the moment of the click.
        dialog = new AgreementDialog(this,
                bankNameText.getText().toString(),
                bankcardNoEdit.getUnformattedText(), agreementList);
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
