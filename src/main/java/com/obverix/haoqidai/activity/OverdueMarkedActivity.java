/*
 * Shows an overdue loan's amounts: remaining principal, normal interest, overdue interest, penalty
 * and total. They arrive as request 100, built by requestData from BankCardApi.getOverdueInfo and
 * run on the shared executor. The same request is sent on create, on pull-to-refresh and from the
 * reload button. The outcome decides which of three views is visible: the data scroll view, the
 * no-data view or the error view. A successful result also stores the OverdueInfo on UserSession.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.BankCardApi;
import app.core.BaseActivity;
import app.core.PullRefreshLayout;
import app.core.PullRefreshScrollView;
import app.core.UserSession;
import com.obverix.haoqidai.doman.OverdueInfo;
import com.obverix.hqdapp.R;

import java.util.HashMap;


import org.json.JSONException;

public class OverdueMarkedActivity extends BaseActivity {
    @Override
    public String getPageName() {
        return "OverdueMarkedActivity";
    }

    /**
     * Of these three and refreshLayout, the handlers below keep exactly one of refreshLayout,
     * noDataView and errorView2 visible.
     */
    private View dataView;
    private View noDataView;
    private View errorView2;

    private PullRefreshScrollView refreshLayout;

    private TextView principalText;
    private TextView normalInterestText;
    private TextView overdueInterestText;
    private TextView penaltyText;
    private TextView totalText;
    private LinearLayout detailLayout;

    private Button reloadButton2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_overdue);
        setTitle("借款明细");

        this.refreshLayout = (PullRefreshScrollView)this.findViewById(R.id.loan_overdue_scrollView);
        this.dataView = this.findViewById(R.id.loan_overdue_data_view);
        this.noDataView = this.findViewById(R.id.noDataPagerView);
        this.errorView2 = this.findViewById(R.id.errorPagerView);
        this.principalText = (TextView)findViewById(R.id.loan_overdue_principal);
        this.normalInterestText = (TextView)findViewById(R.id.loan_overdue_normal_interest);
        this.overdueInterestText = (TextView)findViewById(R.id.loan_overdue_overdue_interest);
        this.penaltyText = (TextView)findViewById(R.id.loan_overdue_penalty);
        this.totalText = (TextView)findViewById(R.id.loan_overdue_total);
        this.detailLayout = (LinearLayout)findViewById(R.id.loan_overdue_detail_layout);
        this.reloadButton2 = (Button)this.findViewById(R.id.loadAgainBtn);

        this.detailLayout.setOnClickListener(this);
        this.reloadButton2.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout<?> refreshView) {
                // The label shows the abbreviated date and time at which this pull started.
                String label = DateUtils.formatDateTime(OverdueMarkedActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + label);
                OverdueMarkedActivity.this.showProgress("请稍等...");
                // Sends request 100 again; the reply reaches onSuccess, onFailure or
                // onNetworkError.
                AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
            }
        });

        // Until the first reply, only the no-data view is visible.
        this.refreshLayout.setVisibility(View.GONE);
        this.noDataView.setVisibility(View.VISIBLE);
        this.errorView2.setVisibility(View.GONE);

        this.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestId) throws Exception {
        // Only id 100 is handled; any other id gives null parameters.
        if (100 == requestId) return BankCardApi.getOverdueInfo();
        return null;
    }

    @Override
    public final void onSuccess(int requestId, Object params) {
        if (100 == requestId) {
            // Stopped on every outcome so the pull indicator does not keep spinning.
            this.refreshLayout.onRefreshComplete();
            HashMap<String, Object> map = ((HashMap<String, Object>)params);

            OverdueInfo overdueInfo = (OverdueInfo)map.get("overdueInfo");
            // A null OverdueInfo leaves every view unchanged: the no-data view on the first load,
            // or the old figures after a refresh.
            if (null != overdueInfo) {
                // Each amount is shown as given, after a ￥ sign.
                this.principalText.setText("￥" + overdueInfo.getSurplusPrincipal());
                this.normalInterestText.setText("￥" + overdueInfo.getNormalFee());
                this.overdueInterestText.setText("￥" + overdueInfo.getOverdueFee());
                this.penaltyText.setText("￥" + overdueInfo.getRenegeFee());
                this.totalText.setText("￥" + overdueInfo.getTotal());
                UserSession.getInstance().overdueInfo = overdueInfo;

                this.refreshLayout.setVisibility(View.VISIBLE);
                this.noDataView.setVisibility(View.GONE);
                this.errorView2.setVisibility(View.GONE);
            }

        }
    }

    @Override
    protected final void onFailure(int requestId, Object result) {
        // A server failure and a network error lead to the same state: only the error view is
        // visible.
        if (requestId == 100) {
            this.refreshLayout.onRefreshComplete();
            this.refreshLayout.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
            this.errorView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void onNetworkError(int requestId) {
        if (requestId == 100) {
            this.refreshLayout.onRefreshComplete();
            this.refreshLayout.setVisibility(View.GONE);
            this.noDataView.setVisibility(View.GONE);
            this.errorView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickAntiFrequent(View view) {
        // The detail row opens LoanDetailActivity; the reload button sends request 100 again
        // behind a progress message.
        if (this.detailLayout == view) {
            startActivity(new Intent(this, LoanDetailActivity.class));
        } else if (this.reloadButton2 == view) {
            this.showProgress("请稍等...");
            AppConfig.getInstance().executor.execute(new TaskRequest(100, false));
        }
    }
}
