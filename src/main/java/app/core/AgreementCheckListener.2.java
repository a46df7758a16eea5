package app.core;

import android.widget.CompoundButton;

/**
 * Applies the same rule as AmountWatcher when the box toggles. Both field lists must stay in step
 * so the button state agrees.
 */
final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    private LoanMainActivity activity;

    AgreementCheckListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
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
        } else {
            activity.confirmButton.setEnabled(false);
        }
    }
}
