/*
 * Supplies the repayment-type wheel's rows from repayTypes, the list updateRepayTypes narrows by
 * term, reading it on every call.
 */
package app.core;

final class RepayTypeAdapter extends BaseListAdapter {

	private LoanMainActivity activity;

    RepayTypeAdapter(LoanMainActivity activity, LoanMainActivity ctx) {
        super(ctx);
		this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.repayTypes.size();
    }

    @Override
    protected CharSequence getItemText(int position) {
        return activity.repayTypes.get(position).getValue();
    }
}
