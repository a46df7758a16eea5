/*
 * Runs the small-amount transfer check: the user picks a bank card, types the amount received, and
 * submits. onCreate takes a preselected card from the intent, then loads the card list; if no card
 * was preselected, the first card in the list is chosen. refreshSubmitState turns submit on only
 * when both the amount and the card label have text. It runs from the amount watcher, after the
 * list loads and after a pick. On submit the full card number and the amount are sent. Success
 * routes by infoFull, and a failure whose applyResult is -1 opens the failed screen.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.common.widget.ZlEditText;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ApplyBankcardTransferValidationActivity extends BaseActivity {

    /**
     * Request ids that choose the branch in requestData and in the result callbacks.
     */
    private final static int REQ_GET_BANKCARD_LIST = 2;
    private final static int REQ_COMMIT_TRANSFERINFO = 1;


    private BankCardPickerDialog bankCardPicker = null;
    TextView bankCardChooseText = null;
    private ZlEditText amountEdit = null;
    private Button submitButton = null;
    /**
     * Full card number sent on submit. It is set from the intent's AccountID, from the first
     * listed card, or from the picker.
     */
    String selectedCardAllNo = null;
    private String bankName = null;
    /**
     * Cleared when the intent supplies both the card number and the bank name, so the list load
     * does not replace that choice.
     */
    private boolean autoSelectFirst = true;
    /**
     * Filled by the list request and read by the picker adapter. It can still be empty when the
     * picker opens before the load finishes.
     */
    ArrayList<BankCardBean> bankCards = new ArrayList<BankCardBean>();
    private MessageDialog2 messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("打款验证");
        setContentView(R.layout.activity_apply_bankcard_transfer_validation);

        bankCardChooseText = (TextView) findViewById(R.id.apply_bankcard_transfer_validation_bankcard_choose_text);
        amountEdit = (ZlEditText) findViewById(R.id.apply_bankcard_transfer_validation_amount_edit);
        submitButton = (Button) findViewById(R.id.apply_bankcard_transfer_validation_submit_button);

        submitButton.setOnClickListener(this);
        bankCardChooseText.setOnClickListener(this);
        amountEdit.inputView.addTextChangedListener(amountWatcher);

        Intent i = this.getIntent();
        // With no extras, both fields stay null and the first listed card is chosen later.
        if(null != i.getExtras()){
            selectedCardAllNo = i.getExtras().getString("AccountID");
            bankName = i.getExtras().getString("BankName");

            if(selectedCardAllNo != null && bankName != null){
                // Label is the bank name plus the last four digits: a number ending in 1234 shows
                // as "bankName(1234)". A number shorter than four characters makes substring
                // throw.
                bankCardChooseText.setText(bankName+"("+(selectedCardAllNo==null?null:selectedCardAllNo.substring(selectedCardAllNo.length()-4))+")");
                //已经标记过银行卡
                autoSelectFirst = false;
            }
        }

        super.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(REQ_GET_BANKCARD_LIST, false));

        // At this point the amount is empty, so submit always starts disabled.
        refreshSubmitState();
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws Exception
    {
        if (REQ_GET_BANKCARD_LIST == requestId)
        {
            return BankCardApi.getBankCardList();
        }
        else if(REQ_COMMIT_TRANSFERINFO == requestId){
            StatTracker.trackEvent(this, "apply_bankcardInfo_amountCheck", "申请-银行卡-小额打款验证");
            // Sends the selected full card number with the amount field's value.
            return BankCardApi.withdrawToBankCard(selectedCardAllNo,amountEdit.getValue());
        }
        return null;
    }

    @Override
    protected final void onSuccess(int requestId, Object body)
    {

        if(requestId == REQ_COMMIT_TRANSFERINFO){
            // The event is posted before the reply is parsed, so it fires even if parsing fails.
            EventBus.getInstance().post(301,null);
            try {
                JSONObject data = new JSONObject((String)body);
                int infoFull = data.getInt("infoFull");
                // Same routing as the code-check screen: infoFull 1 asks whether to submit, 0 goes
                // to ApplyMainActivity, and other values do nothing.
                if(1 == infoFull) {
                    if(destroyed){return;}
                    // 双按钮模式
                    messageDialog = new MessageDialog2(this, 2);
                    messageDialog.title = "温馨提示";
                    messageDialog.message = "申请基本信息已填写完毕，请确认是否提交？";
                    messageDialog.confirmText = "是";
                    messageDialog.confirmListener = new ButtonDialog.DialogClickListener() {
                        @Override
                        public void onConfirm(ButtonDialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(ApplyBankcardTransferValidationActivity.this, AccountUpgradeStartActivity.class);
                            ApplyBankcardTransferValidationActivity.this.startActivity(intent);
                            dialog.dismiss();
                            ApplyBankcardTransferValidationActivity.this.finish();
                        }
                    };
                    messageDialog.cancelText = "否";
                    messageDialog.cancelListener = new ButtonDialog.DialogClickListener() {
                        @Override
                        public void onConfirm(ButtonDialog dialog) {
                            Intent intent = new Intent();
                            intent.setClass(ApplyBankcardTransferValidationActivity.this, ApplyMainActivity.class);
                            ApplyBankcardTransferValidationActivity.this.startActivity(intent);
                            dialog.dismiss();
                            ApplyBankcardTransferValidationActivity.this.finish();
                        }
                    };
                    messageDialog.show();
                }else if(0 == infoFull){
                    Intent intent = new Intent();
                    intent.setClass(this, ApplyMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else if (requestId == REQ_GET_BANKCARD_LIST) {
            // Unchecked cast of the reply. A null list leaves the cards and the selection
            // unchanged.
            List<BankCardBean> list = (List<BankCardBean>) body;
            if(list != null){
                // New entries are added to whatever the list already holds. onCreate requests the
                // list only once.
                bankCards.addAll(list);
                if(bankCards.size()>0){
                    if(autoSelectFirst){
                        BankCardBean bcb = bankCards.get(0);
                        // The label shows getCardNo, while the value sent on submit comes from
                        // getCardAllNo.
                        bankCardChooseText.setText(bankCards.get(0).getBankName() + "(" + bankCards.get(0).getCardNo() + ")");
                        selectedCardAllNo = bankCards.get(0).getCardAllNo();
                        refreshSubmitState();
                    }
                }
            }
        }
    }

    @Override
    protected final void onFailure(int requestId, Object body) {
        // Only a commit failure that carries a body is examined. An applyResult of -1 posts the
        // event and opens the failed screen. Other results, and any parse errors, are ignored.
        if((requestId == REQ_COMMIT_TRANSFERINFO)&&(body != null)){
            try {
                JSONObject data = new JSONObject((String) body);
                int result = data.getInt("applyResult");
                if(-1 == result){
                    EventBus.getInstance().post(301);
                    startActivity(new Intent(this,ApplyBankcardTransferValidationFailedActivity.class));
                    finish();
                }
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if(v == this.bankCardChooseText){
            // Any open picker is dismissed before a new one replaces it, so only one is ever
            // shown.
            if(bankCardPicker != null && bankCardPicker.isShowing()){
                bankCardPicker.dismiss();
            }

            PickerAdapter adapter = new PickerAdapter(this) {
                @Override
                public int getCount() {
                    // One extra row follows the cards. With two cards there are three rows, and
                    // position 2 is 添加新的银行卡.
                    return ApplyBankcardTransferValidationActivity.this.bankCards.size() + 1;
                }

                @Override
                protected CharSequence getItemText(int position) {
                    return position < ApplyBankcardTransferValidationActivity.this.bankCards.size() ? (CharSequence)(ApplyBankcardTransferValidationActivity.this.bankCards.get(position).getBankName() + "(" + ApplyBankcardTransferValidationActivity.this.bankCards.get(position).getCardNo() + ")") : "添加新的银行卡";
                }
            };
            bankCardPicker = new BankCardPickerDialog(this, adapter, new BankCardPickerDialog.BankPickListener() {
                @Override
                public void onItemSelected(int which) {
                    // Picking a card updates the number and the label. Picking the extra row opens
                    // BankCardContext and finishes this screen.
                    if(which < bankCards.size()){
                        ApplyBankcardTransferValidationActivity.this.selectedCardAllNo = ApplyBankcardTransferValidationActivity.this.bankCards.get(which).getCardAllNo();
                        ApplyBankcardTransferValidationActivity.this.bankCardChooseText.setText(ApplyBankcardTransferValidationActivity.this.bankCards.get(which).getBankName() + "(" + ApplyBankcardTransferValidationActivity.this.bankCards.get(which).getCardNo() + ")");

                        ApplyBankcardTransferValidationActivity.this.refreshSubmitState();
                    }else{
                        Intent intent = new Intent(ApplyBankcardTransferValidationActivity.this,BankCardContext.class);
                        startActivity(intent);
                        ApplyBankcardTransferValidationActivity.this.finish();
                    }
                }
            });
            bankCardPicker.show();
            return;
        }else if(v == submitButton){
            // Shows the progress dialog, then queues the commit request.
            super.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(REQ_COMMIT_TRANSFERINFO, false));
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed when the screen is destroyed.
        if(bankCardPicker != null && bankCardPicker.isShowing()){
            bankCardPicker.dismiss();
        }
        if(messageDialog != null && messageDialog.isShowing()){
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshSubmitState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    final void refreshSubmitState(){
        // The card label's text is taken as the sign that a card is chosen.
        if(TextUtils.isEmpty(amountEdit.getValue()) || TextUtils.isEmpty(bankCardChooseText.getText())) {
            submitButton.setEnabled(false);
        } else {
            submitButton.setEnabled(true);
        }
    }

    @Override
    public final String getPageName(){ return "ApplyBankcardTransferValidationActivity";}
}
