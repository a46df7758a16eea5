/*
 * Shows the outcome of a loan request. onCreate reads the LoanResultBean extra "loan_result" and
 * fills the success layout from it, or shows the failure layout when the extra is absent. Button
 * clicks go through onClickAntiFrequent and the back key through onKeyDown. The home buttons and
 * back reopen MainActivity with CLEAR_TOP, while "loan again" hands RESULT_OK with a loan_again
 * extra to the caller and finishes.
 */
package app.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obverix.haoqidai.doman.LoanResultBean;
import com.obverix.hqdapp.R;

import java.util.HashMap;

/**
 * <b>功能描述：</b>借款結果。<br>
 *
 */
public class LoanResultActivity extends BaseActivity {

    /** 借款結果bean */
    private LoanResultBean loanResult;
    /** 借款成功父布局 */
    private LinearLayout successLayout;
    /** 借款成功文案 */
    private TextView successMessageText;
    /** 借款成功总金额 */
    private TextView totalAmountText;
    /** 借款成功月还款额 */
    private TextView monthRepaymentText;
    /** 借款成功银行卡 */
    private TextView bankCardText;
    /** 借款成功还款日 */
    private TextView repaymentDateText;
    /** 借款成功回首页按钮 */
    private Button goToHomeButton;
    /** 借款成功继续借款按钮 */
    private Button loanAgainButton;
    /** 借款失败布局 */
    private LinearLayout failLayout;
    /** 借款失败回首页按钮 */
    private Button failGoHomeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_loan_result);
        this.setTitle("我要借款");
        this.titleBar.setLeftAreaValid(false);
        // A missing extra leaves loanResult null, and that alone selects the failure layout below.
        // The bean's own fields are not checked.
        loanResult = getIntent().getParcelableExtra("loan_result");
        successLayout = (LinearLayout) findViewById(R.id.loan_result_success_layout);
        successMessageText = (TextView) findViewById(R.id.loan_result_success_message_text);
        totalAmountText = (TextView) findViewById(R.id.loan_result_total_amount_text);
        monthRepaymentText = (TextView) findViewById(R.id.loan_result_month_repayment_text);
        bankCardText = (TextView) findViewById(R.id.loan_result_bankcard_text);
        repaymentDateText = (TextView) findViewById(R.id.loan_result_repayment_date_text);
        goToHomeButton = (Button) findViewById(R.id.loan_result_goToHome_button);
        loanAgainButton = (Button) findViewById(R.id.loan_result_loanAgain_button);
        failLayout = (LinearLayout) findViewById(R.id.loan_result_fail_layout);
        failGoHomeButton = (Button) findViewById(R.id.loan_result_failGoHome_button);

        // This activity is the listener for all three buttons. onClickAntiFrequent picks the
        // action by comparing the clicked view with each stored field, so those fields must be
        // assigned before any click can arrive.
        goToHomeButton.setOnClickListener(this);
        loanAgainButton.setOnClickListener(this);
        failGoHomeButton.setOnClickListener(this);

        // Exactly one layout is visible, and the other is GONE so it takes no space. Amounts get a
        // ￥ prefix, so a total of 1050 shows as ￥1050.
        if (loanResult != null) {
            successLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            successMessageText.setText(loanResult.getPrincipal() + "元借款申请成功");
            totalAmountText.setText("￥" + loanResult.getTotal());
            monthRepaymentText.setText("￥" + loanResult.getMonthRepayment());
            // The bank name is followed by the card number in parentheses as the bean supplies it.
            // A bank name X and number 1234 give 从示例钱包转入X(1234).
            bankCardText.setText("从示例钱包转入" + loanResult.getBankName() + "(" + loanResult.getBankCardNo() + ")");
            repaymentDateText.setText("该笔借款的首个还款日为" + loanResult.getRepaymentDay());
        } else {
            successLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final HashMap<String, Object> requestData(int requestType) throws Exception {
        // Returns an empty parameter map whatever requestType is.
        return new HashMap<String, Object>();
    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == goToHomeButton) {
            Intent intent = new Intent(LoanResultActivity.this, MainActivity.class);
            // CLEAR_TOP closes the activities above an existing MainActivity, so this result page
            // and any loan screens beneath it go away.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            StatTracker.trackEvent(LoanResultActivity.this, "loan_success_go_home", "借款成功-返回首页");
        } else if (v == loanAgainButton) {
            Intent intent = new Intent();
            intent.putExtra("loan_again", true);
            setResult(RESULT_OK, intent);
            finish();
            StatTracker.trackEvent(LoanResultActivity.this, "loan_success_loan_again", "借款成功-继续借款");
        } else if (v == failGoHomeButton) {
            // Goes home the same way as goToHomeButton but records no tracking event.
            Intent intent = new Intent(LoanResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public final String getPageName() {
        return "LoanResultActivity";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to MainActivity like the home buttons instead of the previous loan screen.
        // Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(LoanResultActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
