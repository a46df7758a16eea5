package app.core;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables the step 5 submit button only while both password fields are non-empty.
 */
final class PasswordWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    PasswordWatcher(ForgetPasswordActivity activity) {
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
        if (activity.newPasswordEdit.getText().length() > 0 && activity.newPasswordEditAgain.getText().length() > 0) {
            activity.pwdSubmitBtn.setEnabled(true);
        } else {
            activity.pwdSubmitBtn.setEnabled(false);
        }
    }
}
