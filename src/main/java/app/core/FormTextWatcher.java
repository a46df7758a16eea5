/*
 * After any edit to the card number, bank name or phone, enables the next button only when all
 * three are non-empty and the agreement is checked.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class FormTextWatcher implements TextWatcher {
    private AddBankCardActivity activity;

    FormTextWatcher(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // If the phone is empty, the button stays disabled even with the box checked and the other
        // fields filled.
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
