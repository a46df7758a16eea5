/*
 * Supplies the purpose wheel's rows from the activity's loanPurposes list by index, reading the
 * row count from that list on every call.
 */
package app.core;

final class LoanPurposeAdapter extends BaseListAdapter {

	private LoanMainActivity activity;

    LoanPurposeAdapter(LoanMainActivity activity, LoanMainActivity ctx) {
        super(ctx);
		this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.loanPurposes.size();
    }

    @Override
    protected CharSequence getItemText(int position) {
        return activity.loanPurposes.get(position).getValue();
    }
}
