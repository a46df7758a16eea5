package app.core;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shared by the phone and code fields; after any edit to either, submit is enabled only when both
 * are non-empty.
 */
final class PhoneCodeWatcher
        implements TextWatcher
{
    private ModifyTradePwdActivity activity;

    PhoneCodeWatcher(ModifyTradePwdActivity activity)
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
        if ((this.activity.phoneEdit.getValue().length() > 0) && (this.activity.codeEdit.getValue().length() > 0))
        {
            this.activity.phoneSubmitButton.setEnabled(true);
            return;
        }
        this.activity.phoneSubmitButton.setEnabled(false);
    }
}
