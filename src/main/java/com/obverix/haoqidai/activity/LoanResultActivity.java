/*
 * Displays the outcome of a loan application passed in through the "loan_result" Parcelable extra.
 * A success panel is filled from that bean, or a failure panel is shown when the extra is absent.
 * Its buttons either go to MainActivity or report back to the caller that the user wants to borrow
 * again. The back key also leads to MainActivity rather than popping back to the screen that
 * started this one.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.haoqidai.activity.base.BaseNetActivity;
import com.obverix.haoqidai.doman.LoanResultBean;
import com.obverix.hqdapp.R;

import java.util.HashMap;

import util.StatisticsUtil;

public class LoanResultActivity extends BaseNetActivity {
	private TextView loanResultText;
	private TextView descriptionText;
	private TextView monthRepaymentAmountText;
	private TextView waitTimeText;
	private TextView bankcardText;
	private TextView totalAmountText;
	private Button goToHomeBtn;
	private LinearLayout loanSuccessView;
	private LoanResultBean loanResultBean;
	private TextView repaymentDateText;
	private LinearLayout loanFailedView;
	private TextView loanFailedText;
	private TextView loanFailedReasonText;
	private Button loanAgainBtn;
	private Button failGoHomeBtn;

	@Override
	public void onClickAntiFrequent(View source) {
		// With CLEAR_TOP, if MainActivity is already in the task, the activities stacked above it,
		// this one included, are closed and it comes to the top.
		if (source == goToHomeBtn) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            StatisticsUtil.recordEvent(this, "loan_success_go_home", "借款成功-返回首页");
		} else if (source == loanAgainBtn) { //继续借款
			// The caller receives RESULT_OK with loan_again=true and can start a new application;
			// recordEvent still runs after finish, because finish only schedules the closing.
			Intent intent = new Intent();
			intent.putExtra("loan_again", true);
			setResult(RESULT_OK, intent);
			finish();
			StatisticsUtil.recordEvent(this, "loan_success_loan_again", "借款成功-继续借款");
		} else if (source == failGoHomeBtn) {
			Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_result);
		setTitle("我要借款");
		titleBar.setLeftAreaValid(false);
		// A null bean means the extra was missing, and the failure panel is shown below; its texts
		// are left as the layout defines them.
		loanResultBean = getIntent().getParcelableExtra("loan_result");
		loanSuccessView = (LinearLayout) findViewById(R.id.loanSuccessView);
		loanResultText = (TextView) findViewById(R.id.loanResultText);
		descriptionText = (TextView) findViewById(R.id.textView1);
		totalAmountText = (TextView) findViewById(R.id.totalAmountText);
		monthRepaymentAmountText = (TextView) findViewById(R.id.monthRepaymentAmountText);
		waitTimeText = (TextView) findViewById(R.id.waitTimeText);
		bankcardText = (TextView) findViewById(R.id.bankcardText);
		repaymentDateText = (TextView) findViewById(R.id.repaymentDateText);
		goToHomeBtn = (Button) findViewById(R.id.goToHome);
		loanAgainBtn = (Button) findViewById(R.id.loanAgainBtn);
		
		loanFailedView = (LinearLayout) findViewById(R.id.loanFailerView);
		loanFailedText = (TextView) findViewById(R.id.loanFailedText);
		loanFailedReasonText = (TextView) findViewById(R.id.loanFailedReasonText);
		failGoHomeBtn = (Button) findViewById(R.id.failGoHomeBtn);
		goToHomeBtn.setOnClickListener(this);
		loanAgainBtn.setOnClickListener(this);
		failGoHomeBtn.setOnClickListener(this);
		// Bean values are concatenated as returned: a principal of 5000 yields "5000元借款申请成功", and
		// a total of 5150 yields "￥5150".
		if (loanResultBean != null) {
			loanSuccessView.setVisibility(View.VISIBLE);
			loanFailedView.setVisibility(View.GONE);
			loanResultText.setText(loanResultBean.getPrincipal() + "元借款申请成功");
			totalAmountText.setText("￥" + loanResultBean.getTotal());
			monthRepaymentAmountText.setText("￥" + loanResultBean.getMonthRepayment());
			bankcardText.setText("从星河借转入" + loanResultBean.getBankName() + "(" + loanResultBean.getBankCardNo() + ")");
			repaymentDateText.setText("该笔借款的首个还款日为" + loanResultBean.getRepaymentDay());
		} else {
			loanSuccessView.setVisibility(View.GONE);
			loanFailedView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode) {
		// No request parameters are built for this screen; an empty map is returned, not null.
		HashMap<String, Object> masks = new HashMap<String, Object>();
		return masks;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key is consumed; the matching up event and all other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
