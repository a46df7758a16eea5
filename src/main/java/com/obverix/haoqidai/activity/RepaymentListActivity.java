/*
 * Shows the user's loans in a pull-to-refresh list, filtered by a period chosen from a bottom
 * dialog opened by tapping the title. Every reload goes through loadRepayments, which stamps the
 * refresh time, shows progress and submits request 201 to the shared executor. requestData builds
 * the parameters for request 201 from queryType. onSuccess refills the repaymentItems list that
 * the adapter reads directly, while failures show a retry view that calls loadRepayments again. A
 * 202 event from elsewhere only sets needRefresh, so the reload waits until the screen resumes.
 */
package com.obverix.haoqidai.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.AppConfig;
import app.core.BankCardApi;
import app.core.BaseActivity;
import app.core.DataCallback;
import app.core.PullRefreshLayout;
import app.core.PullRefreshListView;
import app.core.TitleBarClickListener;
import com.obverix.haoqidai.doman.RepaymentItemBean;
import com.obverix.hqdapp.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;


import org.json.JSONException;

//全部借款
public class RepaymentListActivity extends BaseActivity {
    @Override
    public String getPageName() {
        return "RepaymentListActivity";
    }

    /**
     * The adapter holds this same list instance, so it must be cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old rows.
     */
    private ArrayList<RepaymentItemBean> repaymentItems = new ArrayList<RepaymentItemBean>();
    private RepaymentAdapter adapter;
    private PullRefreshListView listView;
    private View noDataView;
    /**
     * Set by event 202 and consumed in onResume, so one change made elsewhere causes exactly one
     * reload when this screen comes back.
     */
    private boolean needRefresh = false;
    /**
     * Period filter sent with request 201: 1 is the last 7 days, 2 the last month and 3 all loans.
     * It starts at 3 to match the initial title.
     */
    int queryType = 3;
    /**
     * Kept so that a second tap on the title can close the previous dialog before a new one opens.
     */
    Dialog dateDialog;

    /**
     * Only event 202 is acted on. The listener is registered in onCreate and released in
     * onDestroy.
     */
    private DataCallback loanChangeListener = new DataCallback(){
        @Override
        public void onSuccess(int what, Object obj) {
            if(what == 202){
                needRefresh = true;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment_list);
        titleBar.setTitle("全部借款");
        titleBar.setMidIcon(R.drawable.repayment_icon_drop_down_select);
        titleBar.setMidTitleAreaOnClickListener(new TitleBarClickListener() {
            @Override
            public void onClick() {
                // Without this, tapping the title while the sheet is open would stack a second
                // dialog on top of it.
                if(dateDialog != null && dateDialog.isShowing()) dateDialog.dismiss();

                final Dialog dialog = new Dialog(RepaymentListActivity.this);
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
                dialog.getWindow().setWindowAnimations(R.style.AnimBottom);

                View dialogView = View.inflate(RepaymentListActivity.this, R.layout.dialog_repayment_date_select, null);
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                // Uses the full screen width so the sheet spans the bottom edge of the screen.
                dialog.setContentView(dialogView, new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT));

                final TextView weekTypeBtn = (TextView) dialogView.findViewById(R.id.weekTypeBtn);
                final TextView monthTypeBtn = (TextView) dialogView.findViewById(R.id.monthTypeBtn);
                final TextView allTypeBtn = (TextView) dialogView.findViewById(R.id.allTypeBtn);
                final View cancelBtn = dialogView.findViewById(R.id.cancel);

                // Shared by all four buttons. The cancel button matches no branch, so it only
                // dismisses the dialog. Each branch reloads only when the chosen period differs
                // from queryType, so picking the current period again sends no request.
                View.OnClickListener dateTypeListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if(v == weekTypeBtn){
                            if(queryType != 1){
                                RepaymentListActivity.this.setTitle("近7天内借款");
                                queryType = 1;
                                loadRepayments();
                            }
                        }else if(v == monthTypeBtn){
                            if(queryType != 2){
                                RepaymentListActivity.this.setTitle("近一个月内借款");
                                queryType = 2;
                                loadRepayments();
                            }
                        }else if(v == allTypeBtn){
                            if(queryType != 3){
                                RepaymentListActivity.this.setTitle("全部借款");
                                queryType = 3;
                                loadRepayments();
                            }
                        }
                    }
                };


                weekTypeBtn.setOnClickListener(dateTypeListener);
                monthTypeBtn.setOnClickListener(dateTypeListener);
                allTypeBtn.setOnClickListener(dateTypeListener);
                cancelBtn.setOnClickListener(dateTypeListener);

                dialog.show();
                // Stored after show so the check at the top of this handler can dismiss it on the
                // next tap.
                dateDialog = dialog;
            }
        });

        listView = (PullRefreshListView) findViewById(R.id.repaymentListView);
        adapter = new RepaymentAdapter(RepaymentListActivity.this, repaymentItems);
        // The click listener goes on the inner ListView, because the item clicks happen there
        // rather than on the pull-to-refresh wrapper.
        listView.innerListView.setOnItemClickListener(itemClickListener);
        loanChangeListener.register(202);
        listView.setAdapter(adapter);

        noDataView = findViewById(R.id.noDataPagerView);
        ((ImageView)findViewById(R.id.noDataIcon)).setImageResource(R.drawable.no_repayment);
        ((TextView)findViewById(R.id.noDataDescriptionText)).setText("暂无待还借款");


        listView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout<?> refreshView) {
                loadRepayments();
            }
        });


        loadRepayments();
    }


    /**
     * Called on create, on pull, on a period change, on retry and on resume after event 202.
     * Request code 201 ties this call to the 201 branches of requestData and of the result
     * callbacks.
     */
    final void loadRepayments() {
        // The label shows the time of this request, for example a short date plus hour and minute,
        // not the time the data arrived.
        String updateTimeStr = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新：" + updateTimeStr);
        showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(new TaskRequest(201, false));
    }


    @Override
    public void onResume() {
        super.onResume();
        if(needRefresh){
            // Cleared before loading so that a later resume does not reload again unless a new 202
            // event arrives.
            needRefresh = false;
            loadRepayments();

        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        loanChangeListener.release();

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the row through the view's own adapter and opens the repayment screen with the
            // loan serial number under the key repayment_item.
            RepaymentItemBean item = (RepaymentItemBean)parent.getAdapter().getItem(position);
            Intent i = new Intent(RepaymentListActivity.this, RepaymentActivity.class);
            i.putExtra("repayment_item", item.getLoanSerialNo());
            RepaymentListActivity.this.startActivityForResult(i, 101);
        }
    };


    @Override
    public void onClickAntiFrequent(View v) {

    }

    @Override
    protected final HashMap<String,Object> requestData(int requestCode) throws Exception {
        HashMap<String, Object> paramsMap = null;
        if(requestCode == 201) {
            paramsMap = BankCardApi.getLoanList(String.valueOf(queryType));
        }else {
            paramsMap = new HashMap<String, Object>();
        }
        return paramsMap;
    }


    @Override
    public final void onSuccess(int requestCode, Object result) {
        if(requestCode == 201){
            // Ends the pull animation for every load, including loads started by the dialog or a
            // retry.
            listView.onRefreshComplete();
            // The empty view is attached only after a successful load, so "暂无待还借款" cannot show
            // before any data has arrived.
            listView.innerListView.setEmptyView(noDataView);
            contentArea.setVisibility(View.VISIBLE);
            // Hides an error view that a failed load left visible.
            if(errorView != null)errorView.setVisibility(View.GONE);

            // An empty result leaves the list empty, so noDataView takes its place.
            repaymentItems.clear();
            // The result is cast to a collection of RepaymentItemBean; a result of any other type
            // would throw here.
            repaymentItems.addAll((Collection<RepaymentItemBean>)result);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onNetworkError(int requestCode) {
        if(requestCode == 201){
            listView.onRefreshComplete();
            // The retry button runs the whole load again, including the progress view and the new
            // timestamp.
            showError(null, null, "重新加载", new BaseActivity.RetryCallback() {
                @Override
                public void onRetry() {
                    loadRepayments();
                }
            });
        }
    }

    @Override
    public final void onFailure(int requestCode, Object result) {
        if(requestCode == 201){
            listView.onRefreshComplete();
            // Handled the same way as a network error, so the user sees one retry path for both
            // kinds of failure.
            showError(null, null, "重新加载", new BaseActivity.RetryCallback() {
                @Override
                public void onRetry() {
                    loadRepayments();
                }
            });
        }
    }




    /**
     * Reads the activity's list directly with no copy, so it always reflects the last clear and
     * addAll.
     */
    static final class RepaymentAdapter extends BaseAdapter {

        Context context;
        List<RepaymentItemBean> items;
        public RepaymentAdapter(RepaymentListActivity context, ArrayList<RepaymentItemBean> repaymentItems){
            this.context = context;
            this.items = repaymentItems;
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }


        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v;
            // Recycles row views. The holder is stored as a tag so the five lookups happen only
            // when a row is first inflated.
            if(convertView == null){
                v = View.inflate(context, R.layout.repayment_item_layout, null);
                holder = new ViewHolder();
                holder.principalText = (TextView) v.findViewById(R.id.principalAmountText);
                holder.monthPaymentText = (TextView)v.findViewById(R.id.monthRepymentAmountText);
                holder.repaymentDateText = (TextView)v.findViewById(R.id.repaymentDateText);
                holder.periodText = (TextView) v.findViewById(R.id.repaymentPeriodText);
                holder.totalPeriodsText = (TextView)v.findViewById(R.id.totalPeriodsText);

                v.setTag(holder);
            }else{
                v = convertView;
                holder = (ViewHolder)convertView.getTag();
            }


            RepaymentItemBean item = items.get(position);

            // Uses the pattern "0.00", so 1234.5 shows as "1234.50" and 0.5 shows as "0.50".
            holder.principalText.setText(String.valueOf(new DecimalFormat("0.00").format(item.getLoanBalance())));
            holder.monthPaymentText.setText("每期应还：￥" + new DecimalFormat("0.00").format(item.getPeriodsPay()));
            // This view and totalPeriodsText together read as, for example, "还款期数：3/" followed by
            // "12".
            holder.periodText.setText("还款期数：" + item.getCurrentPeriods() + "/");
            holder.totalPeriodsText.setText(String.valueOf(item.getTotalPeriods()));

            // The literal is compared first, so a null status takes the overdue branch instead of
            // throwing.
            if("NM".equals(item.getLoanStatus())){  //NM为正常还款状态
                holder.repaymentDateText.setText("当期还款日" + item.getCurrentRepayDate());
                holder.repaymentDateText.setBackgroundResource(R.drawable.repayment_img_date);
            }else{  //逾期状态
                holder.repaymentDateText.setText("已逾期" + item.getOverdueDay() + "天");
                holder.repaymentDateText.setBackgroundResource(R.drawable.repayment_img_haveto);
            }

            return v;
        }

        final class ViewHolder {
            TextView principalText;
            TextView monthPaymentText;
            TextView repaymentDateText;
            TextView periodText;
            TextView totalPeriodsText;
        }
    }
}
