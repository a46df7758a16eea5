package app.core;

import android.view.View;

final class AgreementClickListener extends DebouncedClickListener2 {

    private BankCardContext owner;

    AgreementClickListener(BankCardContext owner) {
        this.owner = owner;
    }

    @Override
    public final void onDebouncedClick(View v) {
        // Tapping the row toggles the box, which in turn runs AgreementCheckListener.
        owner.agreementCheckBox.setChecked(!owner.agreementCheckBox.isChecked());
    }
}
