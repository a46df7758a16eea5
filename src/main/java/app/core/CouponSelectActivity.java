/*
 * Shows the coupons that apply to a loan and returns the one the user picks to the caller.
 * onCreate sends users without a session to LoginActivity; otherwise it reads the loan parameters
 * from the intent extras and queues REQUEST_COUPON_LIST on the shared executor. requestData
 * answers that code by calling BankCardApi.getCouponsForLoan, and onSuccess pre-checks the coupon
 * whose award number came in the extras before binding the list to CouponAdapter2. The back key,
 * the title bar back area and a checking tap all end in finishWithResult. Failures and network
 * errors show a retry view that queues the same request again.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CouponInfo;
import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.hqdapp.R;

import java.util.HashMap;
import java.util.List;

/**
 *
 * 类说明：优惠券页面
 */
public class CouponSelectActivity extends BaseActivity implements CouponAdapter2.OnCouponCheckListener {

    /** 查询可用优惠券的请求码 */
    private static final int REQUEST_COUPON_LIST = 101;

    /**
     * Bound to couponAdapter once a non-empty coupon list arrives, and hidden when there is none.
     */
    private ListView couponListView;
    /** 优惠券列表适配器 */
    private CouponAdapter2 couponAdapter;
    /** 选中的优惠券信息 */
    private CouponInfo selectedCoupon;
    /**
     * Starts empty and is replaced in onSuccess by the same object the adapter is built from, so
     * the positions passed to onCheckChanged index into this list.
     */
    private CouponInfos couponInfos = new CouponInfos();

    /**
     * Shown in place of the list when the server returns an empty coupon list.
     */
    private LinearLayout noCouponLayout;
    private TextView noCouponMessage;

    /** 页面选择类型：提款，还款 */
    public enum SelectType {
        CASH,
        REPAYMENT
    }
    /**
     * Defaults to CASH, but a bundle without SELECT_COUPON_TYPE sets it to null, which skips
     * reading the loan parameters.
     */
    private SelectType selectType = SelectType.CASH;
    /** 选中的奖券编号 */
    private String awardNo;
    /** 借款月数(分期数) */
    private String monthCount;
    /** 借款本金 */
    private String installAmount;
    /** 还款类型 */
    private String repaymentType;
    /** 产品代码 */
    private String productCode;

    /**
     * 开始界面
     * @param savedInstanceState 上次保存的参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without a session the else branch redirects to login and finishes, so no request is
        // sent.
        if (UserSession.getInstance().loggedIn) {
            setTitle("选择优惠券");
            setContentView(R.layout.activity_discount_coupon);

            couponListView = (ListView) findViewById(R.id.discount_coupon_coupon_listview);
            noCouponLayout = (LinearLayout) findViewById(R.id.discount_coupon_no_coupon_layout);
            noCouponMessage = (TextView) findViewById(R.id.discount_coupon_no_coupon_message_text);
            Bundle intentBundle = getIntent().getExtras();
            if (intentBundle != null) {
                selectType = (SelectType) intentBundle.get("SELECT_COUPON_TYPE");
                // Bundle.getString with a default returns "0" for a missing or null value, so this
                // is never null; markCheckedCoupon calls equals on it.
                awardNo = intentBundle.getString("mAwardNo", "0");
                // Loan parameters are read only in CASH mode; in REPAYMENT mode they stay null and
                // are still passed to getCouponsForLoan.
                if (selectType == SelectType.CASH) {
                    monthCount = intentBundle.getString("mMonthCount", "");
                    installAmount = intentBundle.getString("mInstallAmt", "");
                    repaymentType = intentBundle.getString("mRepaymentType", "");
                    productCode = intentBundle.getString("mProductCode", "");
                }
            }

            setTitle("选择优惠券");
            // The title bar back area returns the current selection, the same as the hardware back
            // key.
            titleBar.setLeftTitleAreaOnClickListener(new TitleBarClickListener() {
                @Override
                public void onClick() {
                    finishWithResult();
                }
            });

            //请求服务器
            super.showProgress("请稍等...");
            // The response is handled by request code in onSuccess, onFailure or onNetworkError
            // below.
            AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_COUPON_LIST, false));
        } else {
            // Redirects with the timeout extra set to true and finishes this page so it does not
            // stay behind the login page.
            Intent intent = new Intent(this,LoginActivity.class);
            intent.putExtra("timeout", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that leaving goes through finishWithResult and always sets a
        // result code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClickAntiFrequent(View v) {
        //未操作
    }

    /**
     * Takes the coupon at the tapped position and lets markCheckedCoupon flip its flag and clear
     * every other one. The page state then follows isChecked from the adapter: an uncheck clears
     * the selection and stays, a check closes the page with that coupon. Example: tapping the
     * already checked coupon B flips B to unchecked and, with isChecked false, selectedCoupon
     * becomes null.
     */
    @Override
    public final void onCheckChanged(int position, boolean isChecked) {
        //选中某条优惠券
        selectedCoupon = couponInfos.getCouponList().get(position);
        markCheckedCoupon(couponInfos.getCouponList(), selectedCoupon.getAwardNo());
        couponAdapter.notifyDataSetChanged();
        if (!isChecked) {
            selectedCoupon = null;
        } else {
            finishWithResult();
        }
    }

    /** 返回结果 */
    final void finishWithResult() {
        // RESULT_OK carries the coupon under SELECT_COUPON; with nothing selected the caller gets
        // RESULT_CANCELED and no data.
        if (selectedCoupon != null) {
            Intent intent = new Intent();
            intent.putExtra("SELECT_COUPON", selectedCoupon);
            setResult(Activity.RESULT_OK, intent);
        } else {
            //未选中优惠券
            setResult(Activity.RESULT_CANCELED, null);
        }
        finish();
    }

    /**
     * Flips the check flag of every coupon whose award number equals selectedAwardNo and clears
     * all others; a flip that turns a flag on makes that coupon selectedCoupon. Example: numbers
     * "1" and "2", both unchecked, selectedAwardNo "2": "1" stays off, "2" turns on and is
     * selected. With the default "0" and no coupon numbered "0", every flag is cleared.
     */
    private void markCheckedCoupon(List<CouponInfo> coupons, String selectedAwardNo) {

        // A null or empty list leaves everything unchanged.
        if (coupons != null && coupons.size() > 0) {
            for (int index = 0; index < coupons.size(); index++) {
                CouponInfo couponInfo = coupons.get(index);
                if (couponInfo != null && (selectedAwardNo.equals(couponInfo.getAwardNo()))) {
                    couponInfo.setIsCheckCoupon(!couponInfo.isCheckCoupon());
                    if (couponInfo.isCheckCoupon()) {
                        selectedCoupon = couponInfo;
                    }
                } else {
                    coupons.get(index).setIsCheckCoupon(false);
                }
            }
        }
    }

    /**
     * Builds the coupon query from the loan parameters read in onCreate; any other request code
     * returns null.
     */
    @Override
    protected final HashMap<String, Object> requestData(int requestCode) throws Exception {
        HashMap<String, Object> result = null;
        switch (requestCode) {
            case REQUEST_COUPON_LIST:
                result = BankCardApi.getCouponsForLoan(installAmount, monthCount, repaymentType,
                        productCode);
                break;
            default:
                break;
        }
        return result;
    }


    @Override
    protected final void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_COUPON_LIST:
                // Restores the content and hides an error view left by an earlier failed attempt,
                // since a retry ends up here as well.
                contentArea.setVisibility(View.VISIBLE);
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }

                CouponInfos infos = (CouponInfos)result;
                if (infos != null) {
                    if ((null != infos.getCouponList() && infos.getCouponList().size() > 0)) {
                        noCouponLayout.setVisibility(View.GONE);
                        couponListView.setVisibility(View.VISIBLE);
                        // Flips the coupon matching the incoming award number before the adapter
                        // is built, so the list opens with it marked; if that turns its flag on,
                        // selectedCoupon is set too and backing out at once returns it.
                        markCheckedCoupon(infos.getCouponList(), awardNo);
                        couponInfos = infos;
                        couponAdapter = new CouponAdapter2(CouponSelectActivity.this, infos);
                        // Registers this activity, the OnCouponCheckListener, on the adapter.
                        couponAdapter.host = CouponSelectActivity.this;
                        couponListView.setAdapter(couponAdapter);
                        couponAdapter.notifyDataSetChanged();
                    } else {
                        // An empty list shows the no-coupon layout with a hint text instead of the
                        // list.
                        noCouponLayout.setVisibility(View.VISIBLE);
                        noCouponMessage.setVisibility(View.VISIBLE);
                        noCouponMessage.setHint("您暂无可以使用的优惠券\n优惠券是否可用与借款金额、分期数有关");
                        couponListView.setVisibility(View.GONE);
                    }
                } else {
                    // A null result shows only the message view and hides the list, without
                    // setting the hint.
                    noCouponMessage.setVisibility(View.VISIBLE);
                    couponListView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the same retry view as onFailure; a retry shows progress again and re-queues the
     * request, and its success hides the error view in onSuccess.
     */
    @Override
    protected final void onNetworkError(int requestCode) {
        switch (requestCode) {
            case REQUEST_COUPON_LIST:
                showError(null, null, "重新加载", new RetryCallback() {

                    @Override
                    public void onRetry() {
                        //重新加载
                        CouponSelectActivity.super.showProgress("请稍等...");
                        AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_COUPON_LIST, false));
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected final void onFailure(int requestCode, Object result) {
        switch (requestCode) {
            case REQUEST_COUPON_LIST:
                // Same retry behaviour as onNetworkError.
                showError(null, null, "重新加载", new RetryCallback() {
                    @Override
                    public void onRetry() {
                        CouponSelectActivity.super.showProgress("请稍等...");
                        AppConfig.getInstance().executor.execute(new TaskRequest(REQUEST_COUPON_LIST, false));
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public final String getPageName() {
        return "DiscountCouponSelectActivity";
    }

}
