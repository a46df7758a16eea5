/*
 * Applies a repayment-type pick. It shows and tags the entry, refreshes available coupons and
 * starts a calculation with the overlay, then toasts and clears any amount error left by
 * validation.
 */
package app.core;

final class RepayTypeSelectListener implements WheelSelectDialog.OnItemSelectedListener {

	private LoanMainActivity activity;

    RepayTypeSelectListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int selectedIndex) {
        // Indexes past the end of the list are ignored.
        if (selectedIndex > (activity.repayTypes.size() - 1)) {
            return;
        }

        activity.repayTypeText.setText(activity.repayTypes.get(selectedIndex).getValue());
        activity.repayTypeText.setTag(activity.repayTypes.get(selectedIndex));
        activity.refreshCoupon();
        activity.requestCalculate(true);
        // isFormValid runs once more so the toast reflects the current amount, even when
        // requestCalculate sent nothing.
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
