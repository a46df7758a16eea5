/*
 * Makes a tap on the whole agreement row toggle the checkbox, which then fires
 * AgreementCheckListener to update the next button.
 */
package app.core;

import android.view.View;

final class AgreementClickListener extends DebouncedClickListener2 {
    private AddBankCardActivity activity;

    AgreementClickListener(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDebouncedClick(View v) {
        activity.agreementCheckBox.setChecked(!activity.agreementCheckBox.isChecked());
    }
}
