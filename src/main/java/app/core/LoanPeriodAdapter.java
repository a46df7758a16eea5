/*
 * Supplies the term wheel's rows from the activity's loanPeriods list, reading it on every call so
 * a reloaded list shows without a new adapter.
 */
package app.core;

final class LoanPeriodAdapter extends BaseListAdapter {

	private LoanMainActivity activity;

    LoanPeriodAdapter(LoanMainActivity activity, LoanMainActivity ctx) {
        super(ctx);
		this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.loanPeriods.size();
    }

    @Override
    protected CharSequence getItemText(int position) {
        return activity.loanPeriods.get(position).getValue();
    }
}
