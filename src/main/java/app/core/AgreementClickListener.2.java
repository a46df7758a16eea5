package app.core;

import android.view.View;

final class AgreementClickListener extends DebouncedClickListener2 {

    private LoanMainActivity activity;

    AgreementClickListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDebouncedClick(View sender) {
        // Tapping the row toggles the box, which fires AgreementCheckListener.
        activity.agreementCheckBox.setChecked(!activity.agreementCheckBox.isChecked());
    }
}
