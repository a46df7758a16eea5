/*
 * Drives the bank-card step of an application: the user confirms a real-name identity, picks or
 * adds a bank card, accepts the agreements and submits the card binding. onCreate reads the
 * optional "userRelBankVo" and "bankcards" intent extras, wires the views and queues background
 * TaskRequests by id. requestData maps each id to a BankCardApi call, and onSuccess applies that
 * result to the views, opens a dialog or navigates onward. The selected card is kept both as the
 * text and as the tag of bankcardChooseText, and the binding request and the agreement dialog read
 * it from that tag. Every text or checkbox change runs updateNextButton, which decides whether the
 * next-step button is enabled.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.UserRealNameInfo;
import com.obverix.haoqidai.doman.UserRelBankVo;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handlers, the request callbacks and
 * onActivityResult.
 */
public class BankCardInfoContext extends BaseActivity {
    private TextView personNameText;
    private TextView personIdText;
    /**
     * 显示选中银行卡的控件
     */
    TextView bankcardChooseText;
    /**
     * 显示选中银行的控件
     */
    TextView bankNameText;
    private ZlEditText phoneNumberEdit;
    private ImageButton cardholderNoteButton;
    private ImageButton phoneNoteButton;
    private TextView suggestBankSiteText;
    private TextView agreementContractText;

    /**
     * 下一步按钮
     */
    private Button nextStepButton;

    CheckBox agreementCheckBox;
    private View agreementContractLayout;

    Dialog dialog;
    private MessageDialog2 noteDialog;

    /**
     * 绑定的银行卡列表
     */
    ArrayList<BankCardBean> bankCards;
    /**
     * 协议列表
     */
    private ArrayList<Agreement> agreements = new ArrayList<>();
    /**
     * 当前选中银行卡的银行名称
     */
    String bankName;

    /**
     * Replaced in onCreate by the intent extra, so it is null when the extra is absent; when it is
     * non-null, the suggestion link is shown and the object is forwarded to AddBankCardActivity.
     */
    private UserRelBankVo userRelBank = new UserRelBankVo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("银行卡信息");
        setContentView(R.layout.activity_apply_bankcard_choose);

        userRelBank = getIntent().getParcelableExtra("userRelBankVo");

        personNameText = (TextView) findViewById(R.id.apply_bankcard_choose_person_name_text);
        personIdText = (TextView) findViewById(R.id.apply_bankcard_choose_person_id_text);
        cardholderNoteButton = (ImageButton) findViewById(R.id.apply_bankcard_choose_show_cardholder_note_button);
        cardholderNoteButton.setOnClickListener(this);

        bankcardChooseText = (TextView) findViewById(R.id.apply_bankcard_choose_bankcard_choose_text);
        bankNameText = (TextView) findViewById(R.id.apply_bankcard_choose_bankname_text);
        bankcardChooseText.setOnClickListener(this);

        phoneNumberEdit = (ZlEditText) findViewById(R.id.apply_bankcard_choose_bankcard_phonenumber_edit);
        // The group sizes 3, 4 and 4 add up to the 11 passed as the first argument.
        phoneNumberEdit.setFormatPattern(11, new int[]{3, 4, 4});
        phoneNoteButton = (ImageButton) findViewById(R.id.apply_bankcard_choose_show_phone_note_button);
        phoneNoteButton.setOnClickListener(this);
        suggestBankSiteText = (TextView) findViewById(R.id.apply_bankcard_choose_suggest_bank_site_text);
        agreementContractText = (TextView) findViewById(R.id.apply_bankcard_choose_agreement_contract_text);
        agreementContractText.setOnClickListener(this);
        nextStepButton = (Button) findViewById(R.id.apply_bankcard_choose_next_step_button);
        nextStepButton.setOnClickListener(this);
        // Starts disabled; the updateNextButton call further down enables it once every required
        // field is filled.
        nextStepButton.setEnabled(false);

        // 处理勾选
        agreementCheckBox = (CheckBox) findViewById(R.id.apply_bankcard_choose_agreement_contract_checkbox);
        agreementContractLayout = findViewById(R.id.apply_bankcard_choose_agreement_contract_layout);
        // Tapping anywhere on the agreement row toggles the checkbox, which fires its change
        // listener and so re-evaluates the next-step button.
        agreementContractLayout.setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onDebouncedClick(View v) {
                agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
            }
        });
        agreementContractText.setOnClickListener(this);
        nextStepButton = (Button) findViewById(R.id.apply_bankcard_choose_next_step_button);
        nextStepButton.setOnClickListener(this);

        // textWatcher is declared lower in the class, but as a field initializer it is assigned
        // during construction, so it is already non-null here.
        personNameText.addTextChangedListener(textWatcher);
        bankcardChooseText.addTextChangedListener(textWatcher);
        bankNameText.addTextChangedListener(textWatcher);
        personIdText.addTextChangedListener(textWatcher);
        phoneNumberEdit.editText.addTextChangedListener(textWatcher);
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNextButton();
            }
        });

        // The suggestion line is built only when an association object was passed in.
        if(userRelBank!=null){
            suggestBankSiteText.setVisibility(View.VISIBLE);
            // A LinkMovementMethod is needed for the ClickableSpan below to receive taps.
            suggestBankSiteText.setMovementMethod(LinkMovementMethod.getInstance());
            String showText=userRelBank.getRelOrgAddress()+"去绑定";
            SpannableString spannableString = new SpannableString(showText);
            // The span covers exactly the appended three-character suffix, for example an address
            // of length 2 gives text of length 5 and a span from 2 to 5, so only that suffix opens
            // AddBankCardActivity.
            spannableString.setSpan(new AddCardSpan("去绑定"), spannableString.length() - 3, spannableString.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            CharSequence value = spannableString;
            suggestBankSiteText.setText(value);
        }

        // Sets the button's initial state after all listeners are attached, since no text has
        // changed yet.
        updateNextButton();

        // After this block bankCards is never null, which the picker adapter, onSuccess and
        // onActivityResult all rely on.
        bankCards = getIntent().getParcelableArrayListExtra("bankcards");
        // With no cards passed in, the list is fetched from the server and onSuccess fills it;
        // otherwise the first passed card is preselected at once.
        if (bankCards == null || bankCards.size() <= 0) {
            bankCards = new ArrayList<>();
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_BANKCARDS, false));
        } else {
            BankCardBean bankCard = bankCards.get(0);
            bankName = bankCard.getBankName();
            bankcardChooseText.setText(bankName + "(" + bankCard.getCardNo() + ")");
            bankcardChooseText.setTag(bankCard);
            bankNameText.setText(bankName);
        }

        // Real-name info is requested in every case, so two progress prompts can be requested back
        // to back when cards are also being fetched.
        super.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_REALNAME_INFO, false));

        StatTracker.trackEvent(this, "apply_bankcardInfo_sele", "申请-银行卡-进入实名选择银行卡");
    }

    /**
     * 监听文本是否改变,修改按钮是否可用。
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateNextButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 判断下一步按钮是否可用
     */
    final void updateNextButton() {
        // The button is enabled only when the card, name, ID and bank name texts are all non-empty
        // and the agreement box is checked.
        if (TextUtils.isEmpty(bankcardChooseText.getText()) ||
                TextUtils.isEmpty(personNameText.getText()) ||
                TextUtils.isEmpty(personIdText.getText().toString()) ||
                TextUtils.isEmpty(bankNameText.getText())||!agreementCheckBox.isChecked()) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }
    }

    /**
     * These ids pair each queued TaskRequest with its branch in requestData and onSuccess.
     */
    private static final int REQUEST_BANKCARDS = 1;
    private static final int REQUEST_BINDING_BANKCARD = 2;
    private static final int REQUEST_REALNAME_INFO = 3;
    private static final int REQUEST_AGREEMENTS = 4;

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws Exception {
        if (REQUEST_BANKCARDS == requestId) {
            return BankCardApi.getBoundBankCards();
        } else if (REQUEST_BINDING_BANKCARD == requestId) {
            StatTracker.trackEvent(this, "apply_bankcardInfo_sele_submit", "申请-银行卡-提交实名选择银行卡");
            // The card id comes from the tag on bankcardChooseText, which every code path sets
            // together with that view's text, so an enabled next button implies a BankCardBean
            // tag.
            return BankCardApi.bindBankCard("", "",
                    "", "", ((BankCardBean) bankcardChooseText.getTag()).getCardId(),
                    personNameText.getText().toString(), personIdText.getText().toString());
        } else if (requestId == REQUEST_REALNAME_INFO) {
            return BankCardApi.getRealNameInfo();
        } else if (requestId == REQUEST_AGREEMENTS) {
            return BankCardApi.getAgreements("2");
        }
        // Ids not listed above produce no request data.
        return null;
    }

    @Override
    protected final void onSuccess(int requestId, Object result) {
        if (REQUEST_BANKCARDS == requestId) {
            List<BankCardBean> cards = (List<BankCardBean>) result;
            if (destroyed) {
                return;
            }
            // Fetched cards are appended to the empty list created in onCreate, and the first one
            // becomes the selection.
            bankCards.addAll(cards);
            if (bankCards.size() > 0) {
                BankCardBean bankCard = bankCards.get(0);
                bankName = bankCard.getBankName();
                bankcardChooseText.setText(bankName + "(" + bankCard.getCardNo() + ")");
                bankcardChooseText.setTag(bankCard);
                bankNameText.setText(bankName);
            }
        } else if (REQUEST_BINDING_BANKCARD == requestId) {
            try {
                // The binding result is parsed as a JSON string; a JSONException is only logged,
                // so the screen stays open with no navigation.
                JSONObject jsonObject = new JSONObject((String) result);

                // "infoFull" equal to "1" asks the user to confirm submission; any other value,
                // including a missing key, goes straight to ApplyMainActivity.
                if ("1".equals(jsonObject.optString("infoFull"))) {
                    //信息填写完毕
                    if (destroyed) {
                        return;
                    }
                    // An already visible note dialog is dismissed before the field is overwritten,
                    // so that no shown window loses its last reference.
                    if (noteDialog != null && noteDialog.isShowing()) {
                        noteDialog.dismiss();
                    }
                    noteDialog = new MessageDialog2(BankCardInfoContext.this, 2);
                    noteDialog.title = "温馨提示";
                    noteDialog.message = "申请基本信息已填写完毕，请确认是否提交？";
                    noteDialog.confirmText = "是";
                    // Confirming opens AccountUpgradeStartActivity, and cancelling opens
                    // ApplyMainActivity; both paths close this screen.
                    noteDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                        @Override
                        public void onConfirm(final ButtonDialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(BankCardInfoContext.this, AccountUpgradeStartActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    };
                    noteDialog.cancelText = "否";
                    noteDialog.cancelListener = new ButtonDialog.DialogClickListener() {
                        @Override
                        public void onConfirm(final ButtonDialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(BankCardInfoContext.this, ApplyMainActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    };
                    noteDialog.show();
                } else {
                    Intent intent = new Intent(BankCardInfoContext.this, ApplyMainActivity.class);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestId == REQUEST_REALNAME_INFO) {
            UserRealNameInfo userRealNameInfo = (UserRealNameInfo) result;
            if (destroyed) {
                return;
            }

            personIdText.setText(userRealNameInfo.getIdCardNo());
            personNameText.setText(userRealNameInfo.getRealName());

        } else if (requestId == REQUEST_AGREEMENTS) {
            // The agreements are cached even if the screen was destroyed meanwhile, and later taps
            // on the agreement text reuse this cache without a new request.
            agreements.clear();
            agreements.addAll((Collection<? extends Agreement>) result);
            if (destroyed) {
                return;
            }
            showBankCardDialog();
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (nextStepButton == v) {

            // The shared manager is created lazily with this activity the first time the next step
            // is pressed.
            if (ApplyCreditsManager.instance == null) {
                ApplyCreditsManager.instance = new ApplyCreditsManager(this);
            }

            bankcardChooseText.getText();
            StatTracker.trackEvent(this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_BINDING_BANKCARD, false));
        } else if (v == agreementContractText) {
            // The agreement dialog opens at once from the cache; otherwise the list is fetched and
            // the dialog opens from onSuccess.
            if (agreements.size() > 0) {
                showBankCardDialog();
            } else {
                super.showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_AGREEMENTS, false));
            }
        } else if (bankcardChooseText == v) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The picker has one row more than there are cards, and that last row is the add-card
            // entry; with 2 cards getCount returns 3 and position 2 shows "添加新银行卡".
            PickerAdapter pickerAdapter = new PickerAdapter(BankCardInfoContext.this) {
                @Override
                public int getCount() {
                    return bankCards.size() + 1;
                }

                @Override
                protected CharSequence getItemText(int position) {
                    if (position == bankCards.size()) {
                        return "添加新银行卡";
                    }
                    return bankCards.get(position).getBankName() + "(" + bankCards.get(position).getCardNo() + ")";
                }
            };
            dialog = new BankCardPickerDialog(this, pickerAdapter, new BankCardPickerDialog.BankPickListener() {
                @Override
                public void onItemSelected(int position) {
                    // A card row updates the selection in place; the add-card row opens
                    // AddBankCardActivity, whose result arrives in onActivityResult under
                    // INTENT_CHOOSE_BANKCARD.
                    if (position < bankCards.size()) {
                        BankCardBean bankCard = bankCards.get(position);
                        bankName = bankCard.getBankName();
                        bankcardChooseText.setText(bankName + "(" + bankCard.getCardNo() + ")");
                        bankcardChooseText.setTag(bankCard);
                        bankNameText.setText(bankName);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(BankCardInfoContext.this, AddBankCardActivity.class);
                        BankCardInfoContext.this.startActivityForResult(intent, INTENT_CHOOSE_BANKCARD);
                        StatTracker.trackEvent(BankCardInfoContext.this, "apply_bankcard_add", "申请-银行卡有卡添加新卡");
                    }
                    // The dialog field holds this picker at this point, so the picker closes after
                    // either choice.
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (cardholderNoteButton == v) {
            showNoteDialog(1);
        } else if (phoneNoteButton == v) {
            showNoteDialog(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (noteDialog != null && noteDialog.isShowing()) {
            noteDialog.dismiss();
            noteDialog = null;
        }
    }

    /**
     * Request code shared by the picker's add-card row and AddCardSpan, and matched in
     * onActivityResult.
     */
    private static final int INTENT_CHOOSE_BANKCARD = 201;

    /**
     * Clickable span for the suggestion link that opens the add-card screen.
     */
    public final class AddCardSpan extends ClickableSpan {

        private String mLink;

        public AddCardSpan(String link) {
            super();
            mLink = link;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent();
            // The association object is forwarded only when it was provided to this screen.
            if(userRelBank!=null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("userRelBankVo", userRelBank);
                intent.putExtras(bundle);
            }
            intent.setClass(BankCardInfoContext.this, AddBankCardActivity.class);
            BankCardInfoContext.this.startActivityForResult(intent, INTENT_CHOOSE_BANKCARD);
            StatTracker.trackEvent(BankCardInfoContext.this, "apply_bankcard_add", "申请-银行卡有卡添加新卡");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying a non-null "bankcard" extra changes anything; that card
        // becomes the selection and is appended so the picker lists it next time.
        if (requestCode == INTENT_CHOOSE_BANKCARD) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    BankCardBean bankCard = (BankCardBean) data.getParcelableExtra("bankcard");
                    if (bankCard != null) {
                        bankName = bankCard.getBankName();
                        bankcardChooseText.setText(bankName + "(" + bankCard.getCardNo() + ")");
                        bankNameText.setText(bankName);
                        bankcardChooseText.setTag(bankCard);

                        bankCards.add(bankCard);
                    }
                }
            }
        }
    }

    /**
     * Shows the agreement dialog for the selected card, or with empty id and name when no card is
     * tagged yet, replacing any dialog already showing.
     */
    private void showBankCardDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BankCardBean bankCard = (BankCardBean) bankcardChooseText.getTag();
        if (bankCard != null) {
            dialog = new AgreementDialog(BankCardInfoContext.this, bankCard.getCardId(), bankCard.getBankName(),
                    bankCard.getCardNo(), agreements);
        } else {
            dialog = new AgreementDialog(BankCardInfoContext.this, "", "", agreements);
        }
        dialog.show();
    }

    /**
     * Id 1 shows the cardholder note and id 2 the phone note, both from string resources; id 3
     * shows a fixed notice, and any other id does nothing.
     */
    private void showNoteDialog(int id) {
        switch (id) {
            case 1:
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.dismiss();
                }
                noteDialog = new MessageDialog2(this, 1);
                noteDialog.title = noteDialog.getContext().getResources().getString(R.string.cardholder_note_title);
                noteDialog.message = noteDialog.getContext().getResources().getString(R.string.cardholder_note_message);
                noteDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(final ButtonDialog dialog) {
                        dialog.dismiss();
                    }
                };
                noteDialog.show();
                break;
            case 2:
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.dismiss();
                }
                noteDialog = new MessageDialog2(this, 1);
                noteDialog.title = noteDialog.getContext().getResources().getString(R.string.phone_note_title);
                noteDialog.message = noteDialog.getContext().getResources().getString(R.string.phone_note_message);
                noteDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(final ButtonDialog dialog) {
                        dialog.dismiss();
                    }
                };
                noteDialog.show();
                break;
            case 3:
                if (noteDialog != null && noteDialog.isShowing()) {
                    noteDialog.dismiss();
                }
                noteDialog = new MessageDialog2(this, 1);
                noteDialog.title = "说明";
                noteDialog.message = "您已经实名了，不能修改身份信息";
                noteDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(final ButtonDialog dialog) {
                        dialog.dismiss();
                    }
                };
                noteDialog.show();
                break;
            default:
                break;
        }

    }

    @Override
    public final String getPageName() {
        // The reported page name is a fixed string that does not follow the class name.
        return "ApplyBankcardChooseActivity";
    }
}
