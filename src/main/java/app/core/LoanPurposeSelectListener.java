/*
 * Shows and tags the chosen purpose. No recalculation follows, since purpose is not part of the
 * calculation request; setting the text only fires AmountWatcher for the confirm button.
 */
package app.core;

final class LoanPurposeSelectListener implements WheelSelectDialog.OnItemSelectedListener {

	private LoanMainActivity activity;

    LoanPurposeSelectListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int selectedIndex) {
        if (selectedIndex > activity.loanPurposes.size() - 1) {
            return;
        }
        activity.loanPurposeText.setText(activity.loanPurposes.get(selectedIndex).getValue());
        activity.loanPurposeText.setTag(activity.loanPurposes.get(selectedIndex));
    }
}
