/*
 * Keeps the add-card confirm button enabled only while the code field holds text, checking after
 * every edit.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class CodeTextWatcher implements TextWatcher {
    private BankcardAddStep2Activity owner;

    CodeTextWatcher(BankcardAddStep2Activity activity) {
        this.owner = activity;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Reads the package-private fields of BankcardAddStep2Activity; for example, clearing the
        // code disables confirm again.
        boolean enabled = owner.codeEdit.getValue().length() > 0;
        if (enabled) {
            owner.confirmButton.setEnabled(true);
        } else {
            owner.confirmButton.setEnabled(false);
        }
    }
}
