package app.core;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the step 2 submit button enabled only while both the name field and the ID number field
 * are non-empty.
 */
final class RealNameWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    RealNameWatcher(ForgetPasswordActivity activity) {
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
        if (activity.realNameEdit.getText().length() > 0 && activity.idNoEdit.getText().length() > 0) {
            activity.realNameSubmitBtn.setEnabled(true);
        } else {
            activity.realNameSubmitBtn.setEnabled(false);
        }
    }
}
