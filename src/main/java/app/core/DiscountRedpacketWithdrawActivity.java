/*
 * First step of cash red-packet withdrawal: shows the amount passed in, loads the user's bound
 * bank cards, and lets the user pick one or bind a new one. Request 100 fetches the cards, and
 * onSuccess preselects the first. The picker dialog and onActivityResult both update bankText and
 * its tag together. The text watcher enables confirm only when both the amount and bank texts are
 * non-empty. If a trade password is set, confirm forwards the packet list and the tagged card's id
 * to DiscountRedpacketPayPwdActivity; otherwise it prompts the user to set one.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.haoqidai.doman.RedPacketInfo;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscountRedpacketWithdrawActivity extends BaseActivity {

    /* 提示金额 */
    private TextView amountText;

    /* 选择银行卡 */
    TextView bankText;

    /**
     * Current bank picker; rebuilt on every bank-text click and dismissed in onDestroy if still
     * showing.
     */
    BankCardPickerDialog bankCardDialog;

    /**
     * Cards listed by the picker. Request 100 fills it and newly bound cards are appended, so
     * picker positions match list indexes.
     */
    ArrayList<BankCardBean> bankCards = new ArrayList<BankCardBean>();

    /* 提现确定 */
    private Button confirmButton;

    /**
     * Prompt shown when no trade password is set; a showing instance is dismissed before a new one
     * replaces it.
     */
    private ConfirmDialog passwordDialog;

    private ArrayList<RedPacketInfo> redPacketInfos;

    /**
     * Amount string from the withdrawAmount extra, shown with a currency suffix; null leaves the
     * amount text untouched.
     */
    private String withdrawAmount;

    // ~ Constructors
    // ===========================================================================================

    /** 默认构造器. */
    public DiscountRedpacketWithdrawActivity() {}

    // ==================================== Lifecycle methods ====================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in session, sends the user to LoginActivity with timeout=true and
        // returns before any view is set up, so nothing else in onCreate runs.
        if (!UserSession.getInstance().loggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("timeout", true);
            startActivity(intent);

            finish();
            return;
        }

        setContentView(R.layout.activity_discount_redpackets_withdraw);
        setTitle("现金红包提现");

        amountText = (TextView) findViewById(R.id.discount_redpackets_withdraw_amount_text);
        bankText = (TextView) findViewById(R.id.discount_redpackets_withdraw_bank_text);
        confirmButton = (Button) findViewById(R.id.discount_redpackets_withdraw_confirm_button);

        // Both texts share one watcher. The amount is set after the watcher is attached, but
        // confirm stays disabled until a bank text also appears.
        amountText.addTextChangedListener(textWatcher);
        bankText.addTextChangedListener(textWatcher);
        confirmButton.setEnabled(false);
        bankText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        redPacketInfos = getIntent().getParcelableArrayListExtra("redPacketInfo");

        withdrawAmount = getIntent().getStringExtra("withdrawAmount");

        if (withdrawAmount != null) {
            amountText.setText(withdrawAmount + "元");
        }

        // Shows the progress prompt, then queues request 100 to load the bound cards.
        super.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(100, false));

    }

    // ================================= Asynchronous request methods ============================

    @Override
    protected final HashMap<String, Object> requestData(int type) throws Exception {
        HashMap<String, Object> responseDatas = null;
        switch (type) {
            case 100:
                responseDatas = BankCardApi.getBoundBankCards();
                break;
        }
        return responseDatas;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected final void onSuccess(int type, Object responseObject) {

        switch (type) {
            case 100:
                List<BankCardBean> banks = (List<BankCardBean>) responseObject;
                // Skips every update when the destroyed flag is set, leaving bankCards unchanged.
                if (this.destroyed) {
                    return;
                }

                // Appends rather than replaces, so a card bound before the load returns stays
                // ahead of the loaded ones.
                this.bankCards.addAll(banks);

                // Preselects the first card; with an empty result, the bank text and tag are left
                // as they were.
                if (this.bankCards.size() > 0) {
                    BankCardBean bank = this.bankCards.get(0);
                    bankText.setText(bank.getBankName() + "(" + bank.getCardNo() + ")");
                    bankText.setTag(bank);
                }
                break;
        }

    }

    @Override
    public void onClickAntiFrequent(View v) {

        if (confirmButton == v) {

            // 点击确定后，先判断是否设置了交易密码，如果没有，弹出提示对话框。

            if ("1".equals(UserSession.getInstance().passwordSet)) {
                Intent intent = new Intent(this, DiscountRedpacketPayPwdActivity.class);
                intent.putParcelableArrayListExtra("redPacketInfo", redPacketInfos);
                // Reads the selected card from bankText's tag; every place in this class that sets
                // the bank text also sets this tag to the same card.
                intent.putExtra("bankCardId", ((BankCardBean) bankText.getTag()).getCardId());
                startActivity(intent);
                // Finishes this screen, so back from the password screen skips it.
                finish();
            } else {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }

                passwordDialog = new ConfirmDialog(this, 2);
                passwordDialog.message =
                        "您还未设置交易密码。为了保障您的正常交易，请立即设置交易密码。";
                passwordDialog.confirmText = "立即设置";
                passwordDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(ButtonDialog dialog) {
                        Intent intent =
                                new Intent(DiscountRedpacketWithdrawActivity.this,
                                        SetPayPasswordActivity.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                };
                passwordDialog.cancelText = "暂不设置";
                passwordDialog.cancelListener = new ButtonDialog.DialogClickListener() {
                    @Override
                    public void onConfirm(ButtonDialog dialog) {
                        dialog.dismiss();
                    }
                };
                passwordDialog.show();
            }

        } else if (bankText == v) {
            if (bankCardDialog != null && bankCardDialog.isShowing()) {
                bankCardDialog.dismiss();
            }

            PickerAdapter adapter = new PickerAdapter(this) {

                @Override
                public int getCount() {
                    // One extra row after the cards offers binding a new card. Example: with 2
                    // cards the count is 3; positions 0 and 1 are cards and position 2 is the
                    // new-card row.
                    return bankCards.size() + 1;
                }

                @Override
                protected CharSequence getItemText(int position) {
                    if (position == bankCards.size()) {
                        return "使用新卡提现";
                    } else {
                        return bankCards.get(position).getBankName() + "("
                                + bankCards.get(position).getCardNo() + ")";
                    }
                }
            };

            bankCardDialog =
                    new BankCardPickerDialog(this, adapter, new BankCardPickerDialog.BankPickListener() {
                        @Override
                        public void onItemSelected(int position) {
                            // Positions below the list size select a card. The last position opens
                            // AddBankCardActivity with request code 201, which onActivityResult
                            // handles.
                            if (position < bankCards.size()) {
                                BankCardBean bank = bankCards.get(position);
                                bankText.setText(bank.getBankName() + "(" + bank.getCardNo() + ")");
                                bankText.setTag(bank);
                            } else {
                                // 跳转银行卡绑定界面
                                Intent intent = new Intent();
                                intent.setClass(DiscountRedpacketWithdrawActivity.this,
                                        AddBankCardActivity.class);
                                startActivityForResult(intent, 201);
                            }
                            // The picker is dismissed on both branches, after the selection or
                            // launch.
                            bankCardDialog.dismiss();
                        }
                    });

            bankCardDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 201) {
            // Only RESULT_OK with a non-null bankcard extra changes the selection. The new card is
            // also appended, so the picker lists it next time.
            if (resultCode == Activity.RESULT_OK && data != null) {
                BankCardBean bank = data.getParcelableExtra("bankcard");
                if (bank != null) {
                    bankText.setText(bank.getBankName() + "(" + bank.getCardNo() + ")");
                    bankText.setTag(bank);
                    this.bankCards.add(bank);
                }
            }
        }
    }

    /**
     * Runs on every edit to either text, so setting bankText from code also re-evaluates the
     * button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 只有两个框都有填写之后，确认按钮才可点击。
            if (!TextUtils.isEmpty(amountText.getText())
                    && !TextUtils.isEmpty(bankText.getText())) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses only dialogs that are still showing and clears a reference only in that case;
        // a hidden dialog keeps its reference.
        if (bankCardDialog != null && bankCardDialog.isShowing()) {
            bankCardDialog.dismiss();
            bankCardDialog = null;
        }
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
            passwordDialog = null;
        }
    }

    @Override
    public final String getPageName() {
        return "DiscountRedpacketWithdrawActivity";
    }

}
