/*
 * Re-checks, whenever the agreement checkbox changes, whether the next button may be enabled,
 * applying the same four conditions as FormTextWatcher.
 */
package app.core;

import android.widget.CompoundButton;

final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    private AddBankCardActivity activity;

    AgreementCheckListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the checkbox state from the activity rather than from isChecked; both give the
        // same value here.
        if (activity.bankNoEdit.getInputText().length() > 0
                && activity.bankNameText.getText().length() > 0
                && activity.phoneEdit.getInputText().length() > 0
                && activity.agreementCheckBox.isChecked()) {
            activity.nextButton.setEnabled(true);
        } else {
            activity.nextButton.setEnabled(false);
        }
    }
}
