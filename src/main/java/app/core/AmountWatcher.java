/*
 * Recomputes whether the confirm button is enabled each time a watched field's text changes. The
 * button is enabled only when the edited field is non-empty, all five inputs are non-empty and the
 * agreement box is checked.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountWatcher implements TextWatcher {

    private LoanMainActivity activity;

    AmountWatcher(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    	// 所有必填项都已填写并勾选协议时按钮才可点击
        if(editable.length()>0){
            if(activity.amountInput.getValue().length()>0
                    && activity.loanTermText.getText().length()>0
                    && activity.bankCardText.getText().length()>0
                    && activity.loanPurposeText.getText().length()>0
                    && activity.repayTypeText.getText().length()>0
                    && activity.agreementCheckBox.isChecked()){
                activity.confirmButton.setEnabled(true);
            }else{
                activity.confirmButton.setEnabled(false);
            }
        }else{
            activity.confirmButton.setEnabled(false);
        }
    }
}
