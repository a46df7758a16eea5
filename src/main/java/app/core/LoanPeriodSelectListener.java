/*
 * Applies a term pick. It shows and tags the period, narrows the repayment types, refreshes
 * coupons and starts a calculation with the overlay, then toasts any amount error.
 */
package app.core;

final class LoanPeriodSelectListener implements WheelSelectDialog.OnItemSelectedListener {

    private LoanMainActivity activity;

    LoanPeriodSelectListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int selectedIndex) {
        // Out-of-range indexes are ignored.
        if (selectedIndex > activity.loanPeriods.size() - 1) {
            return;
        }
        activity.loanTermText.setText(activity.loanPeriods.get(selectedIndex).getValue());
        activity.loanTermText.setTag(activity.loanPeriods.get(selectedIndex));
        // Has to run before refreshCoupon. It may clear the repayment type, which leaves the
        // coupon at the please-choose hint and the calculation unsent.
        activity.updateRepayTypes();
        activity.refreshCoupon();
        activity.requestCalculate(true);
        if (!activity.isFormValid()) {
            if (activity.amountError != null) {
                if (activity.amountError != null) {
                    LinkedHashSetFactory.showToast(activity.activity, activity.amountError);
                }
            }
            activity.amountError = null;
        }
    }
}
