/*
 * Enables the trade-password submit button of ModifyTradePwdActivity only while all three password
 * fields hold text, checking again after every edit.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class PasswordFormWatcher
        implements TextWatcher
{
    private ModifyTradePwdActivity activity;

    PasswordFormWatcher(ModifyTradePwdActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count)
    {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
    }

    @Override
    public final void afterTextChanged(Editable editable)
    {
        // Only emptiness is checked here; the six-character length and the match between both new
        // entries are checked when the button is clicked.
        if ((this.activity.oldPasswordEdit.getText().length() > 0) && (this.activity.newPasswordEdit.getText().length() > 0) && (this.activity.newPasswordEditAgain.getText().length() > 0))
        {
            this.activity.passwordSubmitButton.setEnabled(true);
            return;
        }
        this.activity.passwordSubmitButton.setEnabled(false);
    }
}
