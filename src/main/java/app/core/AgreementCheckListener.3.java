package app.core;

import android.text.TextUtils;
import android.widget.CompoundButton;

/**
 * Checkbox changes don't fire the text watchers, so this repeats the same five-field-plus-checkbox
 * test as BankCardContext.inputWatcher.
 */
final class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    private BankCardContext owner;

    AgreementCheckListener(BankCardContext owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (TextUtils.isEmpty(owner.personalNameText.getText()) || TextUtils.isEmpty(owner.personalIdText.getText()) || TextUtils
                .isEmpty(owner.bankCardEdit.getValue()) || TextUtils.isEmpty(owner.phoneEdit.getValue()) || TextUtils
                .isEmpty(owner.bankNameText.getText()) || !owner.agreementCheckBox.isChecked()) {
            owner.nextStepButton.setEnabled(false);
        } else {
            owner.nextStepButton.setEnabled(true);
        }
    }
}
