/*
 * Runs the bank-card step of a credit application. It shows the user's real name and ID number
 * loaded from the server, lets the user pick a saved card or add a new one, requires the agreement
 * checkbox, and submits. Four request ids share requestData and onRequestSuccess: 1 loads the card
 * list (only when the intent brought none), 2 submits with the chosen card, 3 loads real-name
 * data, and 4 loads the agreement list. The chosen card is kept as the tag of bankCardText, and
 * the submit request and the agreement dialog both read it from there. A single dialog field holds
 * whichever chooser or agreement dialog is open.
 */
package com.obverix.haoqidai.apply;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obverix.common.widget.TitleBar;
import com.obverix.haoqidai.activity.AddBankcardNewStep1Activity;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.Agreement;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.UserRealNameInfo;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import common.AgreementDialog;
import common.ApiParams;
import common.EditInfoMenu;
import common.EventLogger;
import common.ItemTextAdapter;
import common.ListChooseDialog;
import common.MessageCenter;
import common.PrefsStore;
import common.ViewClickListener;

import org.json.JSONException;

public class PersonalInfoActivity extends BaseNetActivity
{
    /**
     * Shows "bank(cardNo)" for the selected card; its tag carries the matching BankCardBean that
     * request 2 and showAgreementDialog read.
     */
    TextView bankCardText;
    private TextView nameText;
    private TextView idText;
    TextView bankNameText;

    private RelativeLayout bankCardLayout;
    private Button backCardButton;
    private ImageView bankNameListIcon;
    private TextView hintText;
    private TextView contractText;
    CheckBox agreeCheckBox;
    private View agreementLayout;

    /**
     * Shared by the card chooser and the agreement dialog; each path dismisses a showing one
     * before replacing it, so at most one of them is up at a time.
     */
    Dialog dialog;

    /**
     * Read from the "applyInfoEdit" extra; when true the submit button reads as a confirm-edit
     * button and onResume adds no edit-info menu.
     */
    private boolean isEditMode;

    // 银行卡集合
    ArrayList<BankCardBean> bankCards;
    String bankName;
    private EditInfoMenu infoEditor;
    private ArrayList<Agreement> agreements = new ArrayList<Agreement>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.apply_credit_title);
        setContentView(R.layout.activity_bank_card_choose);
        bankCardText = (TextView) findViewById(R.id.bank_card_choose_bank_card);
        nameText = (TextView) findViewById(R.id.bank_card_choose_name);
        idText = (TextView) findViewById(R.id.bank_card_choose_id);
        bankNameText = (TextView) findViewById(R.id.bank_card_choose_bank_name);
        contractText = (TextView) findViewById(R.id.bank_card_choose_contract);
        bankCardLayout = (RelativeLayout) findViewById(R.id.bank_card_choose_bank_card_layout);
        bankNameListIcon = (ImageView) findViewById(R.id.bank_card_choose_take_bank_name_list);
        hintText = (TextView) findViewById(R.id.bank_card_choose_bank_card_hint);
        agreeCheckBox = (CheckBox) findViewById(R.id.bank_card_choose_checkbox_agree_contract);
        agreementLayout = findViewById(R.id.agreementCheckLayout);
        // Tapping the whole row flips the checkbox, which fires the checked listener below and so
        // re-evaluates the submit button.
        agreementLayout.setOnClickListener(new ViewClickListener()
        {

            @Override
            public void onViewClick(View v)
            {
                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            }
        });

        // Stays hidden, but it is still updated each time a card is chosen.
        bankNameText.setVisibility(View.GONE);

        bankCardLayout.setOnClickListener(this);
        contractText.setOnClickListener(this);
        backCardButton = (Button) findViewById(R.id.bank_card_choose_back_card_button);
        backCardButton.setOnClickListener(this);
        nameText.addTextChangedListener(textWatcher);
        bankCardText.addTextChangedListener(textWatcher);
        // Every change to the name, ID or card text re-runs updateSubmitState.
        idText.addTextChangedListener(textWatcher);

        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                updateSubmitState();
            }
        });
        // Sets the initial disabled state, since the fields start empty and the box unchecked.
        updateSubmitState();

        // With two cards in the extra, the first one is selected at once and request 1 is skipped;
        // with a null or empty extra, an empty list is created for request 1 to fill.
        bankCards = getIntent().getParcelableArrayListExtra("bankcards");
        if (bankCards == null || bankCards.size() <= 0)
        {
            bankCards = new ArrayList<BankCardBean>();
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(1, false));

        }
        else
        {
            BankCardBean bankCard = bankCards.get(0);
            bankName = bankCard.getBankName();
            bankCardText.setText(bankName + "(" + bankCard.getCardNo() + ")");
            bankCardText.setTag(bankCard);
            bankNameText.setText("开户银行：" + bankName);
        }

        showLoading("请稍等...");
        // Real-name data is always requested, so two loading calls may overlap when the card list
        // is fetched too.
        MyApplication.getInstance().threadPool.execute(new RequestThread(3, false));

        isEditMode = getIntent().getBooleanExtra("applyInfoEdit", false);
        if (isEditMode)
        {
            backCardButton.setText("确认修改");
        }
    }

    private TextWatcher textWatcher = new TextWatcher()
    {

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count)
        {
            updateSubmitState();
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public final void afterTextChanged(Editable s)
        {

        }
    };

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume, so a new EditInfoMenu and click listener replace the previous ones
        // each time the screen comes back.
        if (!isEditMode)
        {
            infoEditor = new EditInfoMenu(this);
            titleBar.setRightText("修改资料");
            titleBar.setRightTitleAreaOnClickListener(new TitleBar.OnTitleClickListener()
            {

                @Override
                public void onTitleClick()
                {
                    infoEditor.show(true);
                    EventLogger.logEvent(PersonalInfoActivity.this, "apply_bankcard_editmenu", "申请-银行卡修改资料");
                }
            });
        }
    }

    final void updateSubmitState()
    {
        // Example: name and ID are filled and a card is shown, but the box is unchecked, so the
        // button stays disabled until it is ticked.
        if (TextUtils.isEmpty(bankCardText.getText()) || TextUtils.isEmpty(nameText.getText())
                || TextUtils.isEmpty(idText.getText().toString()) || !agreeCheckBox.isChecked())
        {
            backCardButton.setEnabled(false);
        }
        else
        {
            backCardButton.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 201 is the request code passed when the add-card screen is started from the card
        // chooser.
        if (requestCode == 201 && resultCode == RESULT_OK && data != null)
        {
            final BankCardBean bankCardNew = (BankCardBean) data.getParcelableExtra("bankcard");
            if (bankCardNew != null)
            {
                bankName = bankCardNew.getBankName();
                bankCardText.setText(bankName + "(" + bankCardNew.getCardNo() + ")");
                bankNameText.setText("开户银行：" + bankName);
                bankCardText.setTag(bankCardNew);
                // Appended so the new card also appears in the chooser, besides becoming the
                // selected one.
                bankCards.add(bankCardNew);
            }
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws JSONException
    {
        if (1 == requestId)
        {
            return ApiParams.bankCardList();
        }
        else if (2 == requestId)
        {
            // Casts the tag of bankCardText, so a card must be selected. The button is only
            // enabled with non-empty card text, and every place that sets that text also sets the
            // tag.
            return ApiParams.submitApply("", "", "", "", ((BankCardBean) bankCardText.getTag()).getCardId());
        }
        else if (requestId == 3)
        {
            return ApiParams.realNameInfo();
        }
        else if (requestId == 4)
        {
            return ApiParams.agreementList("2");
        }
        return null;
    }

    @Override
    protected final void onRequestSuccess(int inReqId, Object inObject)
    {
        if (1 == inReqId)
        {
            // The list is appended to bankCards, not swapped in, and the first entry becomes the
            // selection whenever the list is non-empty.
            List<BankCardBean> list = (List<BankCardBean>) inObject;
            bankCards.addAll(list);
            if (bankCards.size() > 0)
            {
                BankCardBean bankCard = bankCards.get(0);
                bankName = bankCard.getBankName();
                bankCardText.setText(bankName + "(" + bankCard.getCardNo() + ")");
                bankCardText.setTag(bankCard);
                bankNameText.setText("开户银行：" + bankName);
            }
        }
        else if (2 == inReqId)
        {
            // After a successful submit it opens the waiting screen, broadcasts message 301
            // through MessageCenter, and finishes this screen so back does not return to the
            // filled form.
            Intent intent = new Intent();
            intent.setClass(PersonalInfoActivity.this, CreditsApplyingWaitActivity.class);
            PersonalInfoActivity.this.startActivity(intent);
            MessageCenter messageCenter = MessageCenter.getInstance();
            messageCenter.sendMessage(301);
            PersonalInfoActivity.this.finish();
        }
        else if (inReqId == 3)
        {
            UserRealNameInfo realNameInfo = (UserRealNameInfo) inObject;
            idText.setText(realNameInfo.getIdCardNo());
            nameText.setText(realNameInfo.getRealName());
        }
        else if (inReqId == 4)
        {
            // Replaces any cached agreements before showing them; the cache lets later taps skip
            // the request.
            agreements.clear();
            agreements.addAll((Collection<? extends Agreement>) inObject);
            showAgreementDialog();
        }
    }

    @Override
    public void onClickAntiFrequent(View v)
    {
        if (backCardButton == v)
        {
            if (PrefsStore.instance == null)
            {
                PrefsStore.instance = new PrefsStore(this);
            }
            bankCardText.getText();

            EventLogger.logEvent(PersonalInfoActivity.this, "apply_bankcard_next", "申请-银行卡下一步按钮");
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(2, false));
        }
        else if (v == contractText)
        {
            // Agreements are fetched only while the cached list is empty; after that the dialog
            // reopens from the cache.
            if (agreements.size() > 0)
            {
                showAgreementDialog();
            }
            else
            {
                showLoading("请稍等...");
                MyApplication.getInstance().threadPool.execute(new RequestThread(4, false));
            }

        }
        else if (bankCardLayout == v)
        {
            if (null != dialog && dialog.isShowing())
            {
                dialog.dismiss();
            }
            // The chooser has one row per card plus a final "add new card" row. With 2 cards, rows
            // 0 and 1 select cards and row 2 starts the add-card screen.
            dialog = new ListChooseDialog(PersonalInfoActivity.this, new ItemTextAdapter(this)
            {

                @Override
                public final int itemCount()
                {
                    return bankCards.size() + 1;
                }

                @Override
                protected final CharSequence itemText(int index)
                {
                    if (index == bankCards.size())
                    {
                        return "添加新银行卡";
                    }

                    return bankCards.get(index).getBankName() + "(" + bankCards.get(index).getCardNo() + ")";
                }
            }, new ListChooseDialog.OnItemSelectedListener()
            {

                @Override
                public final void onItemSelected(int position)
                {
                    // Positions below the card count select a card; the extra last position starts
                    // the add-card screen for a result.
                    if (position < bankCards.size())
                    {
                        BankCardBean bankCard = bankCards.get(position);
                        bankName = bankCard.getBankName();
                        bankCardText.setText(bankName + "(" + bankCard.getCardNo() + ")");
                        bankCardText.setTag(bankCard);
                        bankNameText.setText("开户银行：" + bankName);
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(PersonalInfoActivity.this, AddBankcardNewStep1Activity.class);
                        PersonalInfoActivity.this.startActivityForResult(intent, 201);
                        EventLogger.logEvent(PersonalInfoActivity.this, "apply_bankcard_add", "申请-银行卡有卡添加新卡");
                    }

                    // Refers to the field, which still holds this chooser while its listener runs,
                    // so the chooser closes after either choice.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void showAgreementDialog()
    {
        if (null != dialog && dialog.isShowing())
        {
            dialog.dismiss();
        }
        // With no card selected yet, the dialog gets empty bank name and card number.
        BankCardBean bankcard = (BankCardBean) bankCardText.getTag();
        if (bankcard != null)
        {
            dialog = new AgreementDialog(PersonalInfoActivity.this, bankcard.getBankName(), bankcard.getCardNo(), agreements);
        }
        else
        {
            dialog = new AgreementDialog(PersonalInfoActivity.this, "", "", agreements);
        }
        dialog.show();
    }
}
