/*
 * Enables the second bank card submit button, which queues the bank code check (task 109), only
 * while the bank SMS code field holds text. It disables the button again as soon as that field is
 * empty.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class BankCodeWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    BankCodeWatcher(ForgetPasswordActivity activity) {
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
        if (activity.bankIdentifyCodeEdit.getText().length() > 0) {
            activity.bankcardSubmitBtnTwo.setEnabled(true);
        } else {
            activity.bankcardSubmitBtnTwo.setEnabled(false);
        }
    }
}
