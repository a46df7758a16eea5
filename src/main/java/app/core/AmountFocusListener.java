/*
 * On focus gain, logs an amount-input event. On focus loss, toasts any amountError left by the
 * last validation and then clears it, so each message shows at most once.
 */
package app.core;

import android.view.View;

final class AmountFocusListener implements View.OnFocusChangeListener {

    private LoanMainActivity activity;

    AmountFocusListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            StatTracker.trackEvent(activity, "loan_amount_input", "借款-金额输入");
        } else {
            if (activity.amountError != null) {
                if (activity.amountError != null) {
                    LinkedHashSetFactory.showToast(activity.activity, activity.amountError);
                }
            }
            // The field is reset even when it was already null.
            activity.amountError = null;
        }
    }
}
