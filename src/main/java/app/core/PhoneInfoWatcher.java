/*
 * Enables the phone info submit button, which queues the code verification task 102, only while
 * both the phone number and the SMS code fields hold text. One instance watches both fields, so
 * either edit re-checks the pair.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneInfoWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    PhoneInfoWatcher(ForgetPasswordActivity activity) {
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
        if (activity.phoneNoEdit.getText().length() > 0 && activity.identifyCodeEdit.getText().length() > 0) {
            activity.phoneInfoSubmitBtn.setEnabled(true);
        } else {
            activity.phoneInfoSubmitBtn.setEnabled(false);
        }
    }
}
