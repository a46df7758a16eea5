package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.RepaymentPlan;
import com.obverix.hqdapp.R;

import java.util.ArrayList;

/**
 * The repayment plan of the loan being entered in LoanMainActivity: the loan's figures from the
 * extras (loanamount, interestTotal, loanTerm, dayRate, dayRateText, repaymentType) above the list
 * of periods (repayPlanList).
 */
public class RepaymentPlanActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("还款计划");
		setContentView(R.layout.activity_loan_repayment_plan);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.loan_repayment_plan_loan_amount_text)).setText(intent.getStringExtra("loanamount"));
		((TextView) findViewById(R.id.loan_repayment_plan_loan_interest_text)).setText(intent.getStringExtra("interestTotal"));
		((TextView) findViewById(R.id.loan_repayment_plan_loan_period_text)).setText(intent.getStringExtra("loanTerm"));
		((TextView) findViewById(R.id.loan_repayment_plan_loan_rate_title_text)).setText(intent.getStringExtra("dayRateText"));
		((TextView) findViewById(R.id.loan_repayment_plan_loan_rate_text)).setText(intent.getStringExtra("dayRate"));
		((TextView) findViewById(R.id.loan_repayment_plan_repayment_type_text)).setText(intent.getStringExtra("repaymentType"));
		ArrayList<RepaymentPlan> plans = intent.getParcelableArrayListExtra("repayPlanList");
		((ListView) findViewById(R.id.loan_repayment_plan_listview)).setAdapter(
				new PlanAdapter(plans == null ? new ArrayList<RepaymentPlan>() : plans));
	}

	@Override
	public void onClickAntiFrequent(View v) {
	}

	@Override
	public final String getPageName() {
		return "LoanRepaymentPlanActivity";
	}

	/** One row per period: its number, its date and its amount. */
	private final class PlanAdapter extends BaseAdapter {
		private final ArrayList<RepaymentPlan> plans;

		PlanAdapter(ArrayList<RepaymentPlan> plans) {
			this.plans = plans;
		}

		@Override
		public int getCount() {
			return plans.size();
		}

		@Override
		public Object getItem(int position) {
			return plans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: View.inflate(RepaymentPlanActivity.this, R.layout.item_loan_repayment_plan, null);
			RepaymentPlan plan = plans.get(position);
			((TextView) row.findViewById(R.id.loan_repament_plan_num_text)).setText(plan.getSeqNo());
			((TextView) row.findViewById(R.id.loan_repament_plan_time_text)).setText(plan.getPayDate());
			((TextView) row.findViewById(R.id.loan_repament_plan_amount_text)).setText(plan.getPeriodTotal());
			return row;
		}
	}
}
