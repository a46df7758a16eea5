/*
 * Shows the current user's loans from the session's overdue info in a list, or a no-data view when
 * there is no list. The screen is built once in onCreate and makes no network request.
 */
package com.obverix.haoqidai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.core.BaseActivity;
import com.obverix.haoqidai.doman.LoanDetailInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;
import java.util.List;

import app.core.LoanListAdapter;
import app.core.UserSession;

public class LoanDetailActivity extends BaseActivity {
	@Override
	public String getPageName() {
		return "LoanDetailActivity";
	}

	private ListView loanListView;
	private View noDataView;

	@Override
	public void onClickAntiFrequent(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loan_detail_list);
		setTitle("我的借款");
		loanListView = (ListView) findViewById(R.id.loan_detail_listView);
		noDataView = findViewById(R.id.noDataPagerView);
		// Only null selects the no-data view; an empty non-null list still shows the list view
		// with its adapter and hides the no-data view.
		List<LoanDetailInfo> loans = UserSession.getInstance().overdueInfo.getLoanList();
		if (loans != null) {
			LoanListAdapter adapter = new LoanListAdapter(loans, this);
			loanListView.setAdapter(adapter);
			loanListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		} else {
			loanListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected final HashMap<String, Object> requestData(int requestCode) {
		return null;
	}

}
