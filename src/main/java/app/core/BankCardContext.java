/*
 * Collects the cardholder's name, ID number, bank card number, bank and phone, then submits a bind
 * request and moves on to a phone verification screen. Background work runs as numbered
 * TaskRequests, and requestData and onSuccess branch on the same codes: 2 binds, 3 looks up the
 * bank from the card prefix, 4 loads saved real-name data, 5 and 6 load the bank list, and 7 loads
 * agreements. The Next button stays disabled until every field is filled and the agreement box is
 * checked. The chosen bank travels as a BankBean stored in the bank name view's tag, which the
 * bind request and the next screen read back. Scan results arrive through a registered
 * DataCallback.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.CompoundButton;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.haoqidai.doman.ScanNameIdInfo;
import com.obverix.haoqidai.doman.UserRealNameInfo;
import com.obverix.haoqidai.doman.UserRelBankVo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BankCardContext extends BaseActivity {

    TextView personalNameText;
    TextView personalIdText;
    ZlEditText bankCardEdit;
    TextView bankNameText;
    ZlEditText phoneEdit;
    Button nextStepButton;
    private TextView agreementContractText;
    CheckBox agreementCheckBox;

    private View agreementContractLayout;

    private ImageButton cardholderNoteButton;
    private ImageView personIdScanImage;
    private ImageButton bankCardScanButton;
    private ImageButton phoneNoteButton;

    private RelativeLayout bankNameLayout;

    private PickerAdapter bankListAdapter;

    /**
     * Single slot shared by the bank picker and the agreement dialog; each show method dismisses
     * whatever it holds before replacing it, and onDestroy dismisses it too.
     */
    private Dialog dialog = null;
    private TextView suggestBankSiteText;
    /**
     * Backing list read live by the picker adapter; filled from the in-memory cache under key
     * 1002, or by request 5 or 6.
     */
    private ArrayList<BankBean> bankList = new ArrayList<BankBean>();
    /**
     * Kept after request 7 so later taps on the agreement text reuse it without another request.
     */
    private ArrayList<Agreement> agreements = new ArrayList<Agreement>();

    /**
     * Holds the result of scan key 401 until key 402 copies it into the name and ID fields.
     */
    private ScanNameIdInfo scanInfo = new ScanNameIdInfo();
    private MessageDialog2 noteDialog;
    private String idNumber;
    /**
     * Replaced in onCreate by the intent extra; when non-null, the bank is fixed to the one it
     * names.
     */
    private UserRelBankVo userRelBankVo = new UserRelBankVo();
    /**
     * Set by request 4. True when the saved name or ID is empty or the text "null", which lets the
     * ID scan open; false means the saved data is shown and the scan shows a note instead.
     */
    private boolean realNameMissing = false;        // 是否未实名

    /**
     * First seven digits of the card number last sent to the bank lookup, written in requestData
     * for request 3; the prefix watcher compares against it so the same prefix is not looked up
     * again.
     */
    private String bankPrefix;

    /**
     * Re-evaluates the Next button on every edit of the name, ID, card, phone and bank name
     * fields.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when all five fields are non-empty and the box is
            // checked. The same test runs in AgreementCheckListener, because toggling the box
            // fires no text change.
            if (TextUtils.isEmpty(personalNameText.getText()) || TextUtils.isEmpty(personalIdText.getText()) || TextUtils
                    .isEmpty(bankCardEdit.getValue()) || TextUtils.isEmpty(phoneEdit.getValue()) || TextUtils
                    .isEmpty(bankNameText.getText()) || !agreementCheckBox.isChecked()) {
                nextStepButton.setEnabled(false);
            } else {
                nextStepButton.setEnabled(true);
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    };

    /**
     * Attached only when no bank was passed in, so the bank is guessed from the card number as the
     * user types.
     */
    private TextWatcher bankPrefixWatcher = new TextWatcher() {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            String cardNo = bankCardEdit.getValue().toString();
            // Example: typing "6222021" starts request 3 with that prefix. Later digits keep the
            // same prefix and start nothing, while editing one of the first seven digits starts a
            // new lookup. Fewer than seven characters never starts a lookup.
            if (cardNo.length() >= 7) {
                String currentBankPrefix = cardNo.substring(0, 7);
                if (!currentBankPrefix.equals(bankPrefix)) {
                    AppConfig.getInstance().executor.execute(new TaskRequest(3, true));
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public final void afterTextChanged(Editable s) {

        }
    };

    /**
     * Receives the scan screens' results for the keys registered in onCreate and released in
     * onDestroy.
     */
    private DataCallback resultCallback = new DataCallback() {

        @Override
        public final void onSuccess(int key, Object userInfo) {
            // Key 401 only stores the scanned name and ID, and nothing is shown until key 402
            // arrives. If 402 comes first, the fields get the values of the initial
            // ScanNameIdInfo.
            if (key == 401 && userInfo != null) {
                scanInfo = (ScanNameIdInfo) userInfo;
                return;
            }

            if (key == 402 && scanInfo != null) {
                personalNameText.setText(scanInfo.getName());
                personalIdText.setText(scanInfo.getIdNum());
                return;
            }

            // Key 501 writes the IDCardInfo's ID number into the bank card field and also keeps it
            // in idNumber.
            if (key == 501 && userInfo != null) {
                IDCardInfo cardInfo = (IDCardInfo) userInfo;
                idNumber = cardInfo.getIdNum();
                bankCardEdit.setText(idNumber);
                return;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("绑定银行卡");
        setContentView(R.layout.activity_apply_bankcard_add);

        // May be null when the launching intent carries no such extra; the else branch below
        // handles that case.
        userRelBankVo = getIntent().getParcelableExtra("userRelBankVo");

        this.personalNameText = (TextView) this.findViewById(R.id.apply_bankcard_add_personal_name_text);
        this.personalIdText = (TextView) this.findViewById(R.id.apply_bankcard_add_personal_id_text);

        this.cardholderNoteButton = (ImageButton) this.findViewById(R.id.apply_bankcard_add_show_cardholder_note_button);
        this.cardholderNoteButton.setOnClickListener(this);

        this.personIdScanImage = (ImageView) this.findViewById(R.id.apply_bankcard_add_person_id_scan_image);
        this.personIdScanImage.setOnClickListener(this);
        this.personIdScanImage.setClickable(true);

        this.bankCardEdit = (ZlEditText) this.findViewById(R.id.apply_bankcard_add_bankcard_edit);
        this.bankCardEdit.setFormatPattern(24, new int[]{4, 4, 4, 4});

        this.bankCardScanButton = (ImageButton) this.findViewById(R.id.apply_bankcard_add_bankcard_scan_button);
        this.bankCardScanButton.setOnClickListener(this);

        this.bankNameText = (TextView) this.findViewById(R.id.apply_bankcard_add_bankcard_bankname_text);

        this.phoneEdit = (ZlEditText) this.findViewById(R.id.apply_bankcard_add_bankcard_phonenumber_edit);
        this.phoneEdit.setFormatPattern(11, new int[]{3, 4, 4});

        // The card and phone fields are ZlEditText, so the watcher is added to their inner
        // editText.
        this.personalNameText.addTextChangedListener(this.inputWatcher);
        this.personalIdText.addTextChangedListener(this.inputWatcher);
        this.phoneEdit.editText.addTextChangedListener(this.inputWatcher);
        this.bankNameText.addTextChangedListener(this.inputWatcher);
        this.bankCardEdit.editText.addTextChangedListener(this.inputWatcher);

        this.phoneNoteButton = (ImageButton) this.findViewById(R.id.apply_bankcard_add_show_phone_note_button);
        this.phoneNoteButton.setOnClickListener(this);

        this.agreementContractText = (TextView) this.findViewById(R.id.apply_bankcard_add_agreement_contract_text);
        this.agreementContractText.setOnClickListener(this);
        this.nextStepButton = (Button) this.findViewById(R.id.apply_bankcard_add_next_step_button);
        this.nextStepButton.setOnClickListener(this);
        // Starts disabled; only the text watcher and the checkbox listener turn it on.
        this.nextStepButton.setEnabled(false);

        this.bankNameLayout = (RelativeLayout) this.findViewById(R.id.apply_bankcard_add_bankname_layout);
        this.bankNameText.setOnClickListener(this);

        this.agreementCheckBox = (CheckBox) this.findViewById(R.id.apply_bankcard_add_agreement_contract_checkbox);
        // Checking the box re-runs the same enablement test as inputWatcher; tapping the
        // surrounding layout toggles the box.
        this.agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));
        agreementContractLayout = this.findViewById(R.id.apply_bankcard_add_agreement_contract_layout);
        agreementContractLayout.setOnClickListener(new AgreementClickListener(this));

        this.suggestBankSiteText = (TextView) this.findViewById(R.id.apply_bankcard_add_suggest_bank_site_text);
        // A bank passed in by the caller is shown with its address and stored as the tag, then
        // locked: the name is not clickable, its drawables are removed and no prefix lookup is
        // attached.
        if (userRelBankVo != null) {
            BankBean bankBean = new BankBean();
            bankBean.setBankOrgCode(userRelBankVo.getRelOrgCode());
            bankBean.setBankOrgName(userRelBankVo.getRelOrgName());
            bankNameText.setText(userRelBankVo.getRelOrgName());
            bankNameText.setTag(bankBean);
            bankNameText.setClickable(false);
            suggestBankSiteText.setVisibility(View.VISIBLE);
            suggestBankSiteText.setText(userRelBankVo.getRelOrgAddress());
            bankNameText.setCompoundDrawables(null, null, null, null);
        } else {
            bankCardEdit.editText.addTextChangedListener(bankPrefixWatcher);
        }

        MemoryCache2 cache = MemoryCache2.getInstance();
        // The bank list is shared through MemoryCache2 key 1002. Request 6 loads it in the
        // background without opening the picker, unlike request 5.
        Object _list = cache.cache.get(1002);

        if (_list != null) {
            bankList.addAll((List) _list);
        } else {
            // 如果没有缓存，直接加载，成功去更新
            AppConfig.getInstance().executor.execute(new TaskRequest(6, true));
        }
        // 获得保存的姓名、身份证号
        this.showProgress("请稍等...");
        // Request 4 loads the saved name and ID; its onSuccess either fills the fields or sets
        // realNameMissing.
        AppConfig.getInstance().executor.execute(new TaskRequest(4, false));

        // Registration is needed for the scan screens' results (401, 402, 501) to reach
        // resultCallback.
        this.resultCallback.register(401);
        this.resultCallback.register(402);
        this.resultCallback.register(501);
        StatTracker.trackEvent(this, "apply_bankcardInfo_add", "申请-银行卡-进入非实名绑卡");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final String getPageName() {
        return "ApplyBankcardAddActivity";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses dialogs that are still showing so they are not left attached to a finished
        // activity; the callback registration is then released.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        if (noteDialog != null) {
            if (noteDialog.isShowing()) {
                noteDialog.dismiss();
                noteDialog = null;
            }
        }
        this.resultCallback.release();
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestCode) throws Exception {
        if (2 == requestCode) {
            StatTracker.trackEvent(this, "apply_bankcardInfo_add_submit", "申请-银行卡-提交非实名绑卡");
            // The tag is set together with the bank name text on every path, and Next is enabled
            // only when that text is non-empty, so the tag holds the chosen BankBean here.
            BankBean bank = (BankBean) bankNameText.getTag();
            return BankCardApi.bindBankCard(bankCardEdit.getValue().toString(), bank.getBankOrgCode(), bank.getBankOrgName(), phoneEdit.getValue(), "", personalNameText.getText().toString(), personalIdText.getText().toString());
        } else if (3 == requestCode) {
            String cardNo = bankCardEdit.getValue().toString();
            if (cardNo.length() >= 7) {
                // Stored before the query so the prefix watcher skips further lookups for the same
                // seven digits.
                bankPrefix = cardNo.substring(0, 7);
                return BankCardApi.queryBankInfo(bankPrefix);
            }
        } else if (requestCode == 5 || requestCode == 6) {          // 不存在，重新获取
            return BankCardApi.getBanks("2");
        } else if (requestCode == 4) {
            return BankCardApi.getRealNameInfo();
        } else if (requestCode == 7) {
            return BankCardApi.getAgreements("2");
        }
        return null;
    }

    @Override
    protected final void onSuccess(int requestCode, Object result) {
        if (requestCode == 2) {
            // Passes the entered data to the phone verification screen as a Bundle under
            // "user_input_info".
            Intent intent = new Intent();
            intent.setClass(this, ApplyBankcardPhoneVerifyActivity.class);
            BankBean bank = (BankBean) bankNameText.getTag();

            Bundle bundle = new Bundle();
            bundle.putString("card_no", bankCardEdit.getValue().toString());
            bundle.putString("bank_name", bank.getBankOrgName());
            bundle.putString("bank_code", bank.getBankOrgCode());
            bundle.putString("bankcard_mobile", phoneEdit.getValue());
            //设置姓名和身份证号码给下一页
            bundle.putString("bankcard_user_name", personalNameText.getText().toString());
            bundle.putString("bankcard_user_id", personalIdText.getText().toString());
            intent.putExtra("user_input_info", bundle);
            startActivity(intent);
        } else if (requestCode == 3) {
            if (destroyed) return;
            BankBean bankInfo = (BankBean) result;
            bankNameText.setText(bankInfo.getBankOrgName());
            bankNameText.setTag(bankInfo);
        } else if (requestCode == 5) {
            ArrayList<BankBean> banks = (ArrayList<BankBean>) result;
            this.bankList.clear();
            this.bankList.addAll(banks);
            if (bankListAdapter != null) {
                bankListAdapter.notifyDataSetChanged();
            }
            // 保存到缓存中
            MemoryCache2 cache = MemoryCache2.getInstance();
            // The cache is updated before the destroyed check, so the list stays reusable even if
            // this screen is gone.
            cache.cache.put(1002, banks);
            if (destroyed) return;
            showBankListDialog();
        } else if (requestCode == 6) {
            ArrayList<BankBean> banks = (ArrayList<BankBean>) result;
            this.bankList.clear();
            this.bankList.addAll(banks);
            if (bankListAdapter != null) {
                bankListAdapter.notifyDataSetChanged();
            }
            // 保存到缓存中
            MemoryCache2 cache = MemoryCache2.getInstance();
            cache.cache.put(1002, banks);
        } else if (requestCode == 4) {
            UserRealNameInfo userRealNameInfo = (UserRealNameInfo) result;
            // Example: an ID of "null" or an empty name marks the user as lacking real-name data
            // and leaves the fields for scanning. Otherwise both fields are filled, which also
            // re-runs inputWatcher.
            if (TextUtils.isEmpty(userRealNameInfo.getIdCardNo()) || TextUtils.isEmpty(userRealNameInfo.getRealName()) || "null".equals(userRealNameInfo.getIdCardNo()) || "null".equals(userRealNameInfo.getRealName())) {
                realNameMissing = true;
            } else {
                if (destroyed) return;
                realNameMissing = false;
                personalIdText.setText(userRealNameInfo.getIdCardNo());
                personalNameText.setText(userRealNameInfo.getRealName());
            }
        } else if (requestCode == 7) {
            agreements.clear();
            agreements.addAll((Collection<? extends Agreement>) result);
            if (destroyed) return;
            showAgreementDialog();
        }
    }

    @Override
    protected final void onFailure(int requestCode, Object status) {

    }

    @Override
    public void onClickAntiFrequent(View view) {
        if (view == this.nextStepButton) {
            String phone = this.phoneEdit.getValue();
            // Requires exactly 11 digits starting with 1: "13800138000" passes and "1380013800"
            // fails; a null value also fails.
            if (phone != null ? !phone.matches("1[0-9][0-9]{9}") : true) {
                String message = this.getString(R.string.verify_mobile_no_failed);
                if (message != null)
                    LinkedHashSetFactory.showToast(this.activity, message);
                return;
            }
            StatTracker.trackEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            this.showProgress("请稍等...");
            // On success, request 2 opens the phone verification screen.
            AppConfig.getInstance().executor.execute(new TaskRequest(2, false));

        } else if (view == this.agreementContractText) {
            // Agreements are fetched once by request 7, and its success handler shows the dialog
            // itself.
            if (agreements.size() > 0) {
                showAgreementDialog();
            } else {
                this.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(7, false));
            }
        } else if (this.bankNameText == view) {
            if (bankList == null || bankList.size() == 0) {
                this.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(5, false));
            } else {

                this.showBankListDialog();
            }
        } else if (this.personIdScanImage == view) {
            // ID scanning opens only when no saved real-name data exists; otherwise note 102 says
            // where to change it.
            if (realNameMissing) {
                StatTracker.trackEvent(this, "apply_bankcard_scan", "申请-人脸扫描");
                SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_DIY, DiyScanActivity.class.getName());
            } else {
                showNoteDialog(102);
            }
        } else if (this.bankCardScanButton == view) {
            StatTracker.trackEvent(this, "apply_bankcard_scan", "申请-银行卡无卡银行卡扫描");
            SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_BANK, ScanBankcardConfirmActivity.class.getName());
        } else if (this.cardholderNoteButton == view) {
            this.showNoteDialog(100);
        } else if (this.phoneNoteButton == view) {
            this.showNoteDialog(101);
        }
    }

    /**
     * Builds a one-button MessageDialog2 for id 100 (cardholder), 101 (phone) or 102 (ID already
     * submitted); the confirm button only dismisses it, and any other id shows nothing. Each
     * dialog is kept in noteDialog so onDestroy can dismiss it.
     */
    private void showNoteDialog(final int id) {
        MessageDialog2 dialog;
        switch (id) {
            case 100:
                dialog = new MessageDialog2(this, 1);
                dialog.title = dialog.getContext().getResources().getString(R.string.cardholder_note_title);
                dialog.message = dialog.getContext().getResources().getString(R.string.cardholder_note_message);
                dialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog d) {
                        d.dismiss();
                    }
                };
                noteDialog = dialog;
                noteDialog.show();
                break;
            case 101:
                dialog = new MessageDialog2(this, 1);
                dialog.title = dialog.getContext().getResources().getString(R.string.phone_note_title);
                dialog.message = dialog.getContext().getResources().getString(R.string.phone_note_message);
                dialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog d) {
                        d.dismiss();
                    }
                };
                noteDialog = dialog;
                noteDialog.show();
                break;
            case 102:
                dialog = new MessageDialog2(this, 1);
                dialog.title = "说明";
                dialog.message = "您已经提交了身份证信息。如需更改，请到个人信息处修改。";
                dialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog d) {
                        d.dismiss();
                    }
                };
                noteDialog = dialog;
                noteDialog.show();
                break;
        }
    }

    private void showBankListDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Created once and reads bankList directly, so later refreshes only need
        // notifyDataSetChanged; a new picker dialog is still built on every call.
        if (bankListAdapter == null) {
            bankListAdapter = new PickerAdapter(this) {

                @Override
                protected final CharSequence getItemText(int i) {
                    return bankList.get(i).getBankOrgName();
                }

                @Override
                public final int getCount() {
                    return bankList.size();
                }
            };
        }
        dialog = new BankCardPickerDialog(this, this.bankListAdapter, new BankCardPickerDialog.BankPickListener() {

            @Override
            public final void onItemSelected(int position) {
                // Choosing a bank sets the text, which triggers inputWatcher, and the tag read by
                // the bind request.
                BankBean bank = bankList.get(position);
                bankNameText.setText(bank.getBankOrgName());
                bankNameText.setTag(bank);
            }
        });
        dialog.show();
    }

    private void showAgreementDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        String userName = personalNameText.getText().toString();
        String idCardNo = personalIdText.getText().toString();
        // Masks the last four ID characters: "110101199001011234" becomes "11010119900101****". An
        // ID of four characters or fewer is shown unchanged.
        if (idCardNo.length() > 4) {
            idCardNo = idCardNo.substring(0, idCardNo.length() - 4) + "****";
        }
        String bankName = bankNameText.getText().toString();
        String cardNo = bankCardEdit.getValue().toString();
        dialog = new AgreementDialog(this, userName, idCardNo, bankName, cardNo, agreements);
        dialog.show();
    }

/**
 * Holds the activity so it can re-run the Next-button test when the agreement box is toggled,
 * since a checked change fires no text watcher.
 */
static final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    private BankCardContext owner;

    AgreementCheckListener(BankCardContext owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (TextUtils.isEmpty(owner.personalNameText.getText()) || TextUtils.isEmpty(owner.personalIdText.getText()) || TextUtils
                .isEmpty(owner.bankCardEdit.getValue()) || TextUtils.isEmpty(owner.phoneEdit.getValue()) || TextUtils
                .isEmpty(owner.bankNameText.getText()) || !owner.agreementCheckBox.isChecked()) {
            owner.nextStepButton.setEnabled(false);
        } else {
            owner.nextStepButton.setEnabled(true);
        }
    }
}

/**
 * Lets a tap anywhere on the agreement row flip the checkbox, which in turn triggers
 * AgreementCheckListener.
 */
static final class AgreementClickListener extends DebouncedClickListener2 {

    private BankCardContext owner;

    AgreementClickListener(BankCardContext owner) {
        this.owner = owner;
    }

    @Override
    public final void onDebouncedClick(View v) {
        owner.agreementCheckBox.setChecked(!owner.agreementCheckBox.isChecked());
    }
}
}
