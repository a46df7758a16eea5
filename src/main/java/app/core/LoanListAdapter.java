package app.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoanDetailInfo;

import java.util.List;

/**
 * Rows of the loan list (LoanDetailActivity): one per loan with its date, sum, principal left,
 * current instalment, periods, pay day and state.
 */
public final class LoanListAdapter extends BaseAdapter {
	private final List<LoanDetailInfo> loans;
	private final Context context;

	public LoanListAdapter(List<LoanDetailInfo> loans, Context context) {
		this.loans = loans;
		this.context = context;
	}

	@Override
	public int getCount() {
		return loans.size();
	}

	@Override
	public Object getItem(int position) {
		return loans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		LoanDetailInfo loan = loans.get(position);
		row.setPadding(30, 20, 30, 20);
		row.setText("借款日期：" + loan.getLoanDate() + "  " + loan.getLoanStatus()
				+ "\n借款总额：￥" + loan.getTotalAmount() + "  剩余本金：￥" + loan.getSurplusPrincipal()
				+ "\n本期待还：￥" + loan.getCurrentAmount() + "  期数：" + loan.getPeriods()
				+ "  还款日：" + loan.getRepayDate());
		return row;
	}
}
