/*
 * Collects a bank card number, the issuing bank and a mobile number, binds the card through
 * BankCardApi, then opens the second step of adding a card. Clicks start TaskRequest jobs on the
 * shared executor with a request id; requestData switches on that id to make the API call, and
 * onSuccess switches on it again to update the page. The bank list is shared through MemoryCache2
 * under key 1002, so a fetch here fills the cache and later visits reuse it. The bank name view's
 * tag holds the chosen BankBean, and both the bind call and the next step read it. When step two
 * returns RESULT_OK for request code 201, this page passes that result back and finishes.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankBean;
import com.obverix.haoqidai.doman.IDCardInfo;
import com.obverix.haoqidai.doman.UserRelBankVo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class AddBankCardActivity extends BaseActivity {

    private TextView nameText;
    /**
     * Package-private, like bankNameText, phoneEdit, agreementCheckBox, nextButton and
     * lastBankPrefix, so the listener classes in this package can read them directly.
     */
    ZlEditText bankNoEdit;
    TextView bankNameText;
    ZlEditText phoneEdit;
    CheckBox agreementCheckBox;
    private TextView agreementText;
    private View agreementLayout;
    Button nextButton;
    private ImageView scanCardImage;
    private ImageButton phoneNoteButton;
    private ImageButton cardholderNoteButton;
    /**
     * Kept so onDestroy can dismiss a note dialog that is still showing.
     */
    private MessageDialog2 noteDialog;

    /**
     * Holds either the bank picker or the agreement dialog; each opener dismisses whichever one is
     * showing first, so only one is ever open.
     */
    private Dialog bankDialog = null;
    /**
     * Filled from the cache or a fetch, always in place, because the picker adapter reads this
     * same list by index.
     */
    private ArrayList<BankBean> bankList = new ArrayList<BankBean>();
    private PickerAdapter bankListAdapter;

    /**
     * Empty until the first agreement fetch; once it has items, a later tap shows the dialog
     * without fetching again.
     */
    private ArrayList<Agreement> agreementList = new ArrayList<Agreement>();
    /**
     * Replaced in onCreate by the intent extra, so it is null when the caller passed no bank.
     */
    private UserRelBankVo relBankVo = new UserRelBankVo();
    //以前查询卡bin的前缀，用于判断是否已经查询过
    String lastBankPrefix;

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == nextButton) {
            String mobileNo = this.phoneEdit.getInputText();
            // matches() checks the whole string: 11 digits starting with 1, so "12345678901"
            // passes and the 10-digit "1234567890" fails.
            if (mobileNo == null || !mobileNo.matches("1[0-9][0-9]{9}")) {
                String message = getString(R.string.verify_mobile_no_failed);
                // getString is guarded against null before the toast is shown.
                if (null != message) {
                    LinkedHashSetFactory.showToast(activity, message);
                }
                return;
            }
            super.showProgress("请稍等...");
            TaskRequest taskRequest = this.new TaskRequest(TASK_REQUEST_BIND_BANKCARD, false);
            AppConfig.getInstance().executor.execute(taskRequest);
        } else if (v == this.agreementText) {
            // Agreements are fetched only once; onSuccess for TASK_REQUEST_GET_AGREEMENTUNITS
            // opens the dialog after the fetch.
            if (agreementList.size() > 0) {
                showAgreementDialog();
            } else {
                super.showProgress("请稍等...");
                TaskRequest taskRequest = this.new TaskRequest(TASK_REQUEST_GET_AGREEMENTUNITS, false);
                AppConfig.getInstance().executor.execute(taskRequest);
            }
        } else if (v == this.bankNameText) {
            // With no banks loaded, the scene bank-list request is used because its onSuccess
            // branch opens the picker; the prefetch request does not.
            if (this.bankList == null || this.bankList.size() == 0) {
                super.showProgress("请稍等...");
                TaskRequest taskRequest = new TaskRequest(TASK_REQUEST_SCENE_BANK_LIST, false);
                AppConfig.getInstance().executor.execute(taskRequest);
            } else {
                this.showBankPicker();
            }
        } else if (v == scanCardImage) {
            String x = ScanBankcardConfirmActivity.class.getName();
            SortedSetFactory.startIdScan(this, ScanType.SCAN_TYPE_BANK, x);
        } else if (v == phoneNoteButton) {
            this.showNoteDialog(1);
        } else if (v == cardholderNoteButton) {
            this.showNoteDialog(2);
        }
    }

    /**
     * Type 1 shows the phone note and type 2 the cardholder note; any other value shows nothing.
     * Each call builds a new MessageDialog2 and stores it in noteDialog.
     */
    private void showNoteDialog(int type) {
        switch (type) {
            case 1:
                MessageDialog2 dialog = new MessageDialog2(this, 1);
                dialog.title = dialog.getContext().getResources().getString(R.string.phone_note_title);
                dialog.message = dialog.getContext().getResources().getString(R.string.phone_note_message);
                dialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog dialog) {
                        dialog.dismiss();
                    }
                };
                noteDialog = dialog;

                noteDialog.show();
                break;
            case 2:
                noteDialog = new MessageDialog2(this, 1);
                noteDialog.title = noteDialog.getContext().getResources()
                        .getString(R.string.cardholder_note_title);
                noteDialog.message = noteDialog.getContext().getResources()
                        .getString(R.string.cardholder_note_message);
                noteDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public final void onConfirm(ButtonDialog dialog) {
                        dialog.dismiss();
                    }
                };

                noteDialog.show();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 201 is the request code onSuccess uses to start BankcardAddStep2Activity, so a
        // successful second step closes this page as well and hands its data to this page's
        // caller.
        if (requestCode == 201 && resultCode == RESULT_OK) {
            this.setResult(RESULT_OK, data);
            this.finish();
        }
    }

    /**
     * The adapter is created once and reads bankList live, so refreshing bankList and calling
     * notifyDataSetChanged is enough to update it; the dialog itself is rebuilt on every call.
     */
    private void showBankPicker() {
        if (bankDialog != null && bankDialog.isShowing()) {
            bankDialog.dismiss();
        }
        if (bankListAdapter == null) {
            bankListAdapter = new PickerAdapter(this) {
                @Override
                public final int getCount() {
                    return AddBankCardActivity.this.bankList.size();
                }

                @Override
                protected final CharSequence getItemText(int wheel) {
                    return AddBankCardActivity.this.bankList.get(wheel).getBankOrgName();
                }
            };
        }
        bankDialog = new BankCardPickerDialog(this, bankListAdapter, new BankCardPickerDialog.BankPickListener() {
            @Override
            public final void onItemSelected(int position) {
                BankBean bean = AddBankCardActivity.this.bankList.get(position);
                AddBankCardActivity.this.bankNameText.setText(bean.getBankOrgName());
                // The tag, not the text, carries the bank code that the bind request and step two
                // need; the text change also drives FormTextWatcher.
                AddBankCardActivity.this.bankNameText.setTag(bean);
            }
        });
        bankDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcard_manager_add_bankcard_step1);
        this.setTitle("添加银行卡");
        // Null when the extra is missing, which selects the free-choice path below.
        relBankVo = (UserRelBankVo) getIntent().getParcelableExtra("userRelBankVo");
        this.nameText = (TextView) findViewById(R.id.bankcard_manager_add_bankcard_step1_name_text);
        this.bankNoEdit = (ZlEditText) findViewById(R.id.bankcard_manager_add_bankcard_step1_bankno_edit);
        this.bankNameText = (TextView) findViewById(R.id.bankcard_manager_add_bankcard_step1_bankname_text);
        this.phoneEdit = (ZlEditText) findViewById(R.id.bankcard_manager_add_bankcard_step1_phone_edit);
        this.agreementCheckBox = (CheckBox) findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_checkbox);
        this.agreementText = (TextView) findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_text);
        scanCardImage = (ImageView) findViewById(R.id.bankcard_manager_add_bankcard_step1_scancard_image);
        nextButton = (Button) findViewById(R.id.bankcard_manager_add_bankcard_step1_next_button);
        phoneNoteButton = (ImageButton) findViewById(R.id.bankcard_manager_add_bankcard_step1_show_phone_note_button);
        cardholderNoteButton = (ImageButton) findViewById(R.id.bankcard_manager_add_bankcard_step1_show_cardholder_note_button);
        phoneNoteButton.setOnClickListener(this);
        cardholderNoteButton.setOnClickListener(this);

        agreementLayout = findViewById(R.id.bankcard_manager_add_bankcard_step1_agreement_contract_layout);
        agreementLayout.setOnClickListener(new AgreementClickListener(this));

        // An empty name is shown when the session has no real name.
        String name = "";
        if (UserSession.getInstance().realName != null) {
            name = UserSession.getInstance().realName;
        }

        this.nameText.setText(name);
        this.bankNoEdit.setFormatPattern(24, new int[]{4});
        // The group sizes 3, 4 and 4 add up to the length limit of 11.
        this.phoneEdit.setFormatPattern(11, new int[]{3, 4, 4});

        this.nextButton.setOnClickListener(this);
        this.agreementText.setOnClickListener(this);
        this.bankNameText.setOnClickListener(this);
        this.scanCardImage.setOnClickListener(this);

        // Starts disabled; the watchers enable it only when card number, bank name and phone are
        // filled and the agreement is checked.
        nextButton.setEnabled(false);

        // The three inputs each get a FormTextWatcher, and the checkbox gets
        // AgreementCheckListener, which applies the same four-part rule.
        this.bankNoEdit.inputView.addTextChangedListener(new FormTextWatcher(this));
        this.bankNameText.addTextChangedListener(new FormTextWatcher(this));
        this.phoneEdit.inputView.addTextChangedListener(new FormTextWatcher(this));
        this.agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));

        // With a bank passed in, a BankBean is built from its code and name, and the bank view
        // stops being clickable and loses its drawables, so the user cannot change the bank.
        if (relBankVo != null) {
            BankBean bankBean = new BankBean();
            bankBean.setBankOrgCode(relBankVo.getRelOrgCode());
            bankBean.setBankOrgName(relBankVo.getRelOrgName());
            this.bankNameText.setText(relBankVo.getRelOrgName());
            this.bankNameText.setTag(bankBean);
            this.bankNameText.setClickable(false);
            this.bankNameText.setCompoundDrawables(null, null, null, null);
        } else {
            // The card-bin lookup is attached only here, so a bank passed in is never overwritten
            // by a lookup.
            this.bankNoEdit.inputView.addTextChangedListener(new CardNumberWatcher(this));
        }

        // Key 1002 is the same key onSuccess writes to; the cast assumes the cached value is a
        // list of BankBean.
        Object cache = MemoryCache2.getInstance().cache.get(1002);
        if (cache != null) {
            bankList.addAll((List<BankBean>) cache);
        } else {
            // On a cache miss the list is prefetched without a progress dialog, so a later tap on
            // the bank name can open the picker at once.
            TaskRequest taskRequest = this.new TaskRequest(TASK_REQUEST_BANK_LIST, true);
            AppConfig.getInstance().executor.execute(taskRequest);
        }


        // Registers for scanned data; onDestroy releases the registration.
        dataCallback.register(DATA_ID_SCAN_INFO_PERSIST);
    }

    @Override
    protected final HashMap<String, Object> requestData(int dataId) throws Exception {
        switch (dataId) {
            case TASK_REQUEST_SCENE_BANK_LIST:
            case TASK_REQUEST_BANK_LIST:
                // Both bank-list requests make the same call; they differ only in how onSuccess
                // handles the result.
                return BankCardApi.getBanks("2");
            case TASK_REQUEST_BIND_BANKCARD:
                // Relies on the tag being set, which the picker, the bin lookup and the passed-in
                // bank all do.
                BankBean bean = (BankBean) this.bankNameText.getTag();
                return BankCardApi.bindCardWithOrg(
                        this.bankNoEdit.getInputText(),
                        this.phoneEdit.getInputText(),
                        bean.getBankOrgCode(),
                        bean.getBankOrgName());
            case TASK_REQUEST_GET_AGREEMENTUNITS:
                return BankCardApi.getAgreements("3");
            case TASK_REQUEST_QUERY_BANK_INFO:
                String cardNo = this.bankNoEdit.getInputText();
                // The first 7 characters are the bin prefix; storing it in lastBankPrefix before
                // the call stops CardNumberWatcher from asking again for the same prefix.
                if (cardNo.length() >= 7) {
                    lastBankPrefix = cardNo.substring(0, 7);
                    return BankCardApi.queryBankInfo(lastBankPrefix);
                }
                // A number shorter than 7 characters falls through to the empty map below.
                break;
        }

        return new HashMap<String, Object>();
    }

    @Override
    public final void onSuccess(int requestId, Object obj) {
        // Hands card number, bank name, bank code and mobile to step two inside one Bundle under
        // "user_input_info".
        if (requestId == TASK_REQUEST_BIND_BANKCARD) {
            Intent intent = new Intent(this, BankcardAddStep2Activity.class);
            BankBean bean = (BankBean) this.bankNameText.getTag();
            Bundle myBundle = new Bundle();
            myBundle.putString("card_no", this.bankNoEdit.getInputText());
            myBundle.putString("bank_name", bean.getBankOrgName());
            myBundle.putString("bank_code", bean.getBankOrgCode());
            myBundle.putString("bankcard_mobile", this.phoneEdit.getInputText());
            intent.putExtra("user_input_info", myBundle);
            startActivityForResult(intent, 201);
        } else if (requestId == TASK_REQUEST_SCENE_BANK_LIST) {
            // The list is copied into bankList rather than assigned, so the adapter keeps seeing
            // the same list object.
            ArrayList<BankBean> list = (ArrayList<BankBean>) obj;
            bankList.clear();
            bankList.addAll(list);
            if (bankListAdapter != null) {
                bankListAdapter.notifyDataSetChanged();
            }
            MemoryCache2.getInstance().cache.put(1002, list);
            showBankPicker();
        } else if (requestId == TASK_REQUEST_BANK_LIST) {
            // Same update as the scene list, without opening the picker.
            ArrayList<BankBean> list = (ArrayList<BankBean>) obj;
            bankList.clear();
            bankList.addAll(list);
            if (bankListAdapter != null) {
                bankListAdapter.notifyDataSetChanged();
            }
            MemoryCache2.getInstance().cache.put(1002, list);
        } else if (requestId == TASK_REQUEST_GET_AGREEMENTUNITS) {
            agreementList.clear();
            agreementList.addAll((Collection<Agreement>) obj);
            showAgreementDialog();
        } else if (requestId == TASK_REQUEST_QUERY_BANK_INFO) {
            BankBean bean = (BankBean) obj;
            bankNameText.setText(bean.getBankOrgName());
            bankNameText.setTag(bean);
        }
    }

    /**
     * Shares bankDialog with the picker, so opening one closes the other; it receives the current
     * bank name, card number and agreement list.
     */
    private void showAgreementDialog() {
        if (bankDialog != null && bankDialog.isShowing()) {
            bankDialog.dismiss();
        }

        bankDialog = new AgreementDialog(this,
                bankNameText.getText().toString(),
                bankNoEdit.getInputText(),
                agreementList);

        bankDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the data registration, then dismisses any dialog still showing.
        dataCallback.release();
        if (noteDialog != null && noteDialog.isShowing()) {
            noteDialog.dismiss();
            noteDialog = null;
        }
        if (bankDialog != null && bankDialog.isShowing()) {
            bankDialog.dismiss();
            bankDialog = null;
        }
    }

    /**
     * Writes the id number of a scanned result into the card number field.
     */
    private final DataCallback dataCallback = new DataCallback() {
        @Override
        public final void onSuccess(int id, Object info) {
            if (id == DATA_ID_SCAN_INFO_PERSIST && info != null) {
                IDCardInfo idCardInfo = (IDCardInfo) info;
                String cardNo = idCardInfo.getIdNum();
                bankNoEdit.setText(cardNo);

            }
        }
    };
    /**
     * 104 is also used as a literal in CardNumberWatcher, so the two must stay equal.
     */
    private static final int DATA_ID_SCAN_INFO_PERSIST = 501;
    private static final int TASK_REQUEST_BIND_BANKCARD = 103;
    private static final int TASK_REQUEST_BANK_LIST = 105;
    private static final int TASK_REQUEST_SCENE_BANK_LIST = 102;
    private static final int TASK_REQUEST_GET_AGREEMENTUNITS = 106;
    private static final int TASK_REQUEST_QUERY_BANK_INFO = 104;

    @Override
    public final String getPageName() {
        return "BankcardManagerAddBankcardStep1Activity";
    }
}
