/*
 * Shows the user's coupons filtered by one status tab, and sends a user who is not logged in to
 * the login screen first. onCreate reads the requested tab from the intent. selectTab sets the
 * status code and empty hint, then queues request type 101 on the shared executor. requestData
 * answers that type with BankCardApi.getCoupons, and onSuccess either fills the list or shows the
 * empty state. Network errors and failures offer a retry that reruns the same request with the
 * current status code.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * Shows the coupons owned by the user.
 */
public class DiscountCouponActivity extends BaseActivity {
    CouponInfos coupons = new CouponInfos();
    private ListView listView;
    /**
     * These ids must match the selectItemIndex values and the case labels in onCreate and
     * selectTab, so changing one means changing all three.
     */
    private int tabAll = 1, tabUnused = 2, tabUsed = 3, tabExpired = 4;
    /**
     * Defaults to the unused tab and is overwritten from the intent. onSuccess compares it with
     * tabUnused to decide on the footer and the overdue link.
     */
    private int selectedTab = tabUnused;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView overdueText;
    /**
     * Status filter sent to getCoupons: empty for all, N for unused, Y for used, O for expired.
     * selectTab sets it before queuing the request.
     */
    private String statusCode = "";
    private String emoty = "";
    private View footerView;
    private CouponAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before setContentView, so a logged-out user never gets this layout. The return
        // stops the rest of setup after finish.
        if (!UserSession.getInstance().loggedIn) {
            // Go to the login screen.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("timeout", true);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_discount_coupon);

        setTitle("我的优惠券");

        //Get footview
        footerView = View.inflate(this, R.layout.item_discount_coupon_foot, null);

        // The footer link and the empty-state overdue link both go through onClickAntiFrequent,
        // which opens the expired tab.
        footerView.findViewById(R.id.discount_coupon_footview_overdue_text).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.discount_coupon_coupon_listview);
        emptyLayout = (LinearLayout) findViewById(R.id.discount_coupon_no_coupon_layout);
        emptyText = (TextView) findViewById(R.id.discount_coupon_no_coupon_message_text);
        overdueText = (TextView) findViewById(R.id.discount_coupon_no_coupon_overdue_message_text);
        overdueText.setOnClickListener(this);

        //Get the type of selection to be displayed.
        Intent intent = getIntent();
        selectedTab = intent.getIntExtra("selectItemIndex", tabUnused);
        // A value outside 1 to 4 matches no case, so no request is queued and the screen stays
        // without data.
        switch (selectedTab) {
            case 1:
                selectTab(tabAll);
                break;
            case 2:
                selectTab(tabUnused);
                break;
            case 3:
                selectTab(tabUsed);
                break;
            case 4:
                selectTab(tabExpired);
                break;
        }
    }

    /**
     * Sets the status filter and empty hint for the tab and starts loading the coupons.
     */
    private void selectTab(int tab) {
        // For example, tab 3 gives statusCode Y and the used-coupon hint. An unknown tab keeps the
        // previous statusCode and hint.
        switch (tab) {
            case 1:
                statusCode = "";
                emoty = "您暂时没有优惠券";
                break;
            case 2:
                emoty = "您暂时没有未使用优惠券";
                statusCode = "N";
                break;
            case 3:
                emoty = "您暂时没有已使用优惠券";
                statusCode = "Y";
                break;
            case 4:
                emoty = "您暂时没有已过期优惠券";
                statusCode = "O";
                break;
        }

        showProgress("请稍等...");
        // Type 101 is the only type requestData answers; any other type returns null.
        AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
    }

    @Override
    protected final HashMap<String, Object> requestData(int type) throws Exception {
        switch (type) {
            case 101:
                return BankCardApi.getCoupons(statusCode);
            default:
        }
        return null;
    }

    @Override
    protected final void onSuccess(int type, Object data) {
        contentArea.setVisibility(View.VISIBLE);

        // errorView may be absent, so it is checked before hiding.
        if (null != errorView) {
            errorView.setVisibility(View.GONE);
        }
        CouponInfos infos = (CouponInfos) data;
        if (null != infos) {
            if (null != infos.getCouponList() && infos.getCouponList().size() > 0) {
                emptyText.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // Only the unused list gets the footer, which links to the expired coupons. It is
                // added before setAdapter.
                if (selectedTab == tabUnused) {
                    //Add footer to the unused coupon.
                    listView.addFooterView(footerView);
                }

                coupons = infos;
                adapter = new CouponAdapter(this, infos);

                listView.setAdapter(adapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                                  long id) {
                        // Positions at or past the coupon count belong to the footer row. For
                        // example, with 3 coupons, tapping the footer gives position 3, which
                        // fails the check, so get is never called out of range.
                        if (position < coupons.getCouponList().size()) {
                            coupons.getCouponList().get(position);
                        }
                    }

                });

                adapter.notifyDataSetChanged();
                return;
            }
            //No coupon.
            if (selectedTab == tabUnused) {
                overdueText.setVisibility(View.VISIBLE);
            } else {
                overdueText.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyText.setHint(emoty);
            return;
        }
        // Null data: only the hint and list visibility change here, and emptyLayout is left as it
        // was.
        emptyText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyText.setHint(emoty);
    }

    @Override
    protected final void onNetworkError(int type) {
        // The retry reuses request 101 and the statusCode set by the last selectTab.
        showError(null, null, "重新加载", new AppActivity.RetryCallback() {
            @Override
            public final void onRetry() {
                showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
            }
        });
    }

    @Override
    protected final void onFailure(int type, Object data) {
        // Same retry as a network error, so both kinds of failure look identical to the user.
        showError(null, null, "重新加载", new AppActivity.RetryCallback() {
            @Override
            public final void onRetry() {
                showProgress("请稍等...");
                AppConfig.getInstance().executor.execute(new TaskRequest(101, false));
            }
        });
    }

    @Override
    public void onClickAntiFrequent(View view) {
        switch (view.getId()) {
            case R.id.discount_coupon_no_coupon_overdue_message_text:
            case R.id.discount_coupon_footview_overdue_text:
                // Starts a new instance on the activity stack instead of switching tabs here, so
                // pressing back returns to this list.
                Intent intent = new Intent(DiscountCouponActivity.this, DiscountCouponActivity.class);
                intent.putExtra("selectItemIndex", tabExpired);
                startActivity(intent);
                break;
        }
    }

    @Override
    public final String getPageName() {
        return "DiscountCouponMainActivity";
    }
}
