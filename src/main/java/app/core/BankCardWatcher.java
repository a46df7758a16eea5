/*
 * Enables the first bank card submit button only while the card number, bank name and bank phone
 * fields all hold text, and disables it otherwise. The activity registers one instance on all
 * three fields, so an edit to any of them re-checks every one.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class BankCardWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    BankCardWatcher(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void afterTextChanged(final Editable s) {
        if (activity.bankCardNoEdit.getText().length() > 0 && activity.bankNameText.getText().length() > 0 &&
                activity.bankPhoneNoEdit.getText().length() > 0) {
            activity.bankcardSubmitBtnOne.setEnabled(true);
        } else {
            activity.bankcardSubmitBtnOne.setEnabled(false);
        }
    }
}
