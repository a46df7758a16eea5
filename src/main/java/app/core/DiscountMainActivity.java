/*
 * Shows the user's red-packet count and coupon count, each on a row that opens its own list screen
 * when tapped. onCreate sends users who are not logged in to the login screen with a timeout flag.
 * Otherwise it binds the views and queues two background requests through the shared executor.
 * requestData maps request type 102 to the red-packet list call and 103 to the coupon call, and
 * onSuccess uses the same codes to cast the result and fill the matching count text. Failures and
 * network errors get no handling here.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.CouponInfos;
import com.obverix.haoqidai.doman.RedPacketInfos;
import com.obverix.hqdapp.R;

import java.util.HashMap;

@SuppressLint("ResourceAsColor")
public class DiscountMainActivity extends BaseActivity {
    private LinearLayout redPacketLayout, couponLayout;

    private TextView redPacketNumberText, couponNumberText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Checked before setContentView so a logged-out user never sees this layout; the return
        // keeps the view lookups and requests below from running after finish().
        if (!UserSession.getInstance().loggedIn) {
            // 跳转到登录页面
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("timeout", true);
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_discount_main);
		setTitle("优惠卡券");

        redPacketLayout = (LinearLayout) findViewById(R.id.discount_main_redpacket_layout);
        couponLayout = (LinearLayout) findViewById(R.id.discount_main_coupon_layout);

        redPacketNumberText = (TextView) findViewById(R.id.discount_main_redpacket_number_text);
        couponNumberText = (TextView) findViewById(R.id.discount_main_coupon_number_text);

        // The activity itself serves as the click listener for both rows, and onClickAntiFrequent
        // picks the target screen by view id.
        redPacketLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);

        // Both lists are fetched with the argument "N". onSuccess handles each request type on its
        // own, so neither count depends on the other result.
        AppConfig.getInstance().executor.execute(new TaskRequest(102, true));
        AppConfig.getInstance().executor.execute(new TaskRequest(103, true));
	}


    @Override
    protected final HashMap<String, Object> requestData(int mCurrentRequestType)
            throws Exception {
        switch (mCurrentRequestType) {
            case 102:
                return BankCardApi.getRedPacketList("N");
            case 103:
                return BankCardApi.getCoupons("N");
            // Any other request type yields an empty map rather than an exception.
            default:
                return new HashMap<String, Object>();

        }
    }


    @Override
    public void onClickAntiFrequent(View view) {
        switch (view.getId()) {
            case R.id.discount_main_redpacket_layout:
               startActivity(new Intent(this,DiscountRedpacketsActivity.class));
                break;
            case R.id.discount_main_coupon_layout:
                startActivity(new Intent(this,DiscountCouponActivity.class));
                break;
        }
    }

    @Override
    protected final void onFailure(int mCurrentRequestType, Object result) {
    }

    @Override
    public final String getPageName() {
        return "DiscountMainActivity";
    }

    /**
     * Either result reveals the content and hides the error view, which may be null.
     */
    @Override
    protected final void onSuccess(int mCurrentRequestType, Object result) {
        switch (mCurrentRequestType){
            case 102:
                contentArea.setVisibility(View.VISIBLE);
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                final RedPacketInfos redPacketInfos = (RedPacketInfos) result;
                // A null result, a null list or an empty list all show "无" instead of a count.
                if(redPacketInfos != null &&  null != redPacketInfos.getCashBonusList() && 0 < redPacketInfos.getCashBonusList().size()){
                    // For 3 packets the text is "3个" (length 2), so start is 1 and end is 2: the
                    // digit at index 0 takes the first colour and the unit character at index 1
                    // takes the second.
                    String redPacketNumber = redPacketInfos.getCashBonusList().size() + "个";
                    redPacketNumberText.setText(highlightCount( redPacketNumber.length() - 1, redPacketNumber.length(), redPacketNumber));
                }else {
                    redPacketNumberText.setText("无");
                }
                break;
            case 103:
                contentArea.setVisibility(View.VISIBLE);
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                final CouponInfos couponInfos = (CouponInfos) result;
                if(couponInfos != null &&  null != couponInfos.getCouponList() && 0 < couponInfos.getCouponList().size()){
                    // Same scheme with the unit "张": 12 coupons give "12张", start 2 and end 3, so
                    // both digits share the first colour.
                    String couponNumber = couponInfos.getCouponList().size() + "张";
                    couponNumberText.setText(highlightCount(couponNumber.length() - 1, couponNumber.length(),couponNumber));
                }else {
                    couponNumberText.setText("无");
                }
                break;
        }
    }

    @Override
    protected final void onNetworkError(int mCurrentRequestType) {
    }

    /**
     * Colours characters from 0 up to start with mc_txt_yello_bg, and from start up to end with
     * hint_text_color. end is exclusive, and the second span is skipped when start is not below
     * end.
     */
    private SpannableString highlightCount(int start, int end, String financeSubject) {
        SpannableString span = new SpannableString(financeSubject);
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.mc_txt_yello_bg)), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if(start<end) {
            span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hint_text_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

}
