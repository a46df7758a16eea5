package app.core;

/**
 * 交易记录 (TradingRecordActivity): the repayments made, newest first.
 */
public class RefundFragment extends LoanFragment {
	@Override
	String recordType() {
		return "repay";
	}
}
