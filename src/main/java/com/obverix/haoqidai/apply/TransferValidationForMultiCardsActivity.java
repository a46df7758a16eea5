/*
 * Lets the user pick one of their bank cards and enter an amount, then submits a transfer
 * application. On creation it may preselect a card from the intent extras, then fetches the card
 * list on the application thread pool. The same request flag picks the branch in requestData,
 * onRequestSuccess and onRequestFailed. The selected card's full number lives in accountId and its
 * label in bankCardView, and both feed the apply request. Success opens the waiting screen, and an
 * applyResult of -1 opens the failure screen.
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
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.app.MyApplication;
import com.obverix.haoqidai.doman.BankCardBean;
import com.obverix.hqdapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import util.ApiParams;
import util.ListSelectAdapter;
import util.ListSelectDialog;
import util.MessageCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferValidationForMultiCardsActivity extends BaseNetActivity {
    private Dialog dialog = null;

    TextView bankCardView = null;

    private ZlEditText amountEdit = null;

    private Button submitButton = null;

    /**
     * Request flags shared by requestData and both result callbacks: 1 is the transfer
     * application, 2 is the card list.
     */
    private static final int REQ_APPLY = 1;

    private static final int REQ_BANKS = 2;

    /**
     * Full card number sent with the apply request, taken from the "AccountID" extra or from
     * getCardAllNo of the chosen card.
     */
    String accountId = null;

    private String bankName = null;

    /**
     * Stays true unless the intent supplied both extras. While true, the first card of the list
     * response becomes the selection.
     */
    private boolean autoSelectFirst = true;

    /**
     * Cards from the list response, in response order. Dialog row indexes map straight onto this
     * list.
     */
    ArrayList<BankCardBean> bankCards =new ArrayList<BankCardBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_validation_multi);

        bankCardView = (TextView) findViewById(R.id.transfer_validation_multi_bank_card);
        amountEdit = (ZlEditText) findViewById(R.id.transfer_validation_muilti_amount);
        submitButton = (Button) findViewById(R.id.transfer_validation_muilti_submit_button);
        submitButton.setOnClickListener(this);
        bankCardView.setOnClickListener(this);
        // Watching the inner editText re-checks the submit state on every keystroke.
        amountEdit.editText.addTextChangedListener(amountWatcher);
        Intent i =getIntent();
        if(null != i.getExtras()) {
            accountId=i.getExtras().getString("AccountID");
            bankName = i.getExtras().getString("BankName");
            // Both extras are needed to preselect. For example, an account ID ending in 2222 shows
            // as the bank name followed by "(2222)".
            if(accountId != null && bankName != null) {
                bankCardView.setText(bankName+"("+(accountId==null?null:accountId.substring(accountId.length()-4))+")");
                autoSelectFirst=false;
            }
        }
        // Submit state is computed right away, so the button starts disabled while the amount is
        // empty.
        showLoading("请稍等...");
        MyApplication.getInstance().threadPool.execute(new RequestThread(REQ_BANKS, false));
        updateSubmitState();
    }

    @Override
    protected final HashMap<String, Object> requestData(int flag) throws JSONException {
        if(REQ_BANKS == flag) {
            return ApiParams.getBankCardListParams();
        }else if(REQ_APPLY == flag) {
            // Uses whichever accountId is current at submit time and the raw amount text.
            return ApiParams.getTransferApplyParams(accountId,amountEdit.getValue());

        }
        // Any other flag yields null parameters.
        return null;
    }

    @Override
    protected final void onRequestSuccess(int flag, Object response) {
        if(flag == REQ_APPLY) {
            Intent nextIntent = new Intent();
            nextIntent.setClass(this, CreditsApplyingWaitActivity.class);
            startActivity(nextIntent);
            // Message 301 is posted before this screen finishes, as on the applyResult -1 failure
            // path.
            MessageCenter.getInstance().sendMessage(301);
            this.finish();
        }else if(flag == REQ_BANKS) {
            // For the card-list flag, the response is cast to a list of BankCardBean. A null
            // response leaves bankCards unchanged.
            List<BankCardBean> cards = (List<BankCardBean> )response;
            if(cards != null) {
                bankCards.addAll(cards);
                // The label uses getCardNo, but accountId stores getCardAllNo, so display and
                // request values come from different getters.
                if(bankCards.size() >0 && autoSelectFirst) {
                    bankCardView.setText(bankCards.get(0).getBankName()+ "(" + bankCards.get(0).getCardNo() + ")");
                    accountId = bankCards.get(0).getCardAllNo();
                    updateSubmitState();
                }
            }
        }
    }

    @Override
    protected final void onRequestFailed(int flag, Object response) {
        // The failure response is parsed as a JSON string. Only applyResult -1 leads anywhere;
        // other values, a null response or a parse error leave the screen as it is.
        if(flag == REQ_APPLY && response != null) {
            try{
                int resultArry = new JSONObject((String) response).getInt("applyResult");
                if(-1 == resultArry) {
                    MessageCenter.getInstance().sendMessage(301);
                    this.startActivity(new Intent(this, TransferValidationFailedActivity.class));
                    this.finish();
                }
            }catch (Exception ex){

            }
        }
    }

    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSubmitState();
        }

        @Override
        public final void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClickAntiFrequent(View view) {
        if(view == bankCardView) {
            // Dismissing the previous dialog first keeps only one list open and keeps the dialog
            // field pointing at the visible one, which onDestroy relies on.
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The last entry of the list opens the binding of a new bank card
            dialog = new ListSelectDialog(this, new ListSelectAdapter(this) {

                @Override
                public final int getItemCount() {
                    // One row beyond the cards. With two cards, rows 0 and 1 are cards and row 2
                    // is the add entry.
                    return bankCards.size()+1;
                }

                @Override
                protected final CharSequence getItemText(int idx) {
                    if(idx < bankCards.size()) {
                        return bankCards.get(idx).getBankName()+"("+bankCards.get(idx).getCardNo()+")";
                    }else{
                        return "添加新的银行卡";
                    }
                }
            }, new ListSelectDialog.OnItemSelectListener() {

                @Override
                public final void onItemSelected(int indexFlag) {
                    // An index equal to bankCards.size() is the add row. It opens the first
                    // binding step and finishes this activity.
                    if(indexFlag < bankCards.size()) {
                        accountId = bankCards.get(indexFlag).getCardAllNo();
                        bankCardView.setText(bankCards.get(indexFlag).getBankName()  + "(" + bankCards.get(indexFlag).getCardNo()  + ")");
                        updateSubmitState();
                    }else{
                        Intent bindBankStep1Intent = new Intent(TransferValidationForMultiCardsActivity.this, BankCardBindingNewStep1Activity.class);
                        TransferValidationForMultiCardsActivity.this.startActivity(bindBankStep1Intent);
                        TransferValidationForMultiCardsActivity.this.finish();
                    }
                }
            });
            dialog.show();
        }else if(view == submitButton) {
            // The apply request is built from accountId and the amount at this moment, behind a
            // loading indicator.
            showLoading("请稍等...");
            MyApplication.getInstance().threadPool.execute(new RequestThread(REQ_APPLY, false));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open card list so it does not outlive the activity's window.
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    final void updateSubmitState() {
        // Enabled only when both the amount text and the card label are non-empty.
        if(TextUtils.isEmpty(amountEdit.getValue()) ||
                TextUtils.isEmpty(bankCardView.getText())) {
            submitButton.setEnabled(false);
        }else{
            submitButton.setEnabled(true);
        }
    }
}
