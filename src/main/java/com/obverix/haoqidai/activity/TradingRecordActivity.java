/*
 * Shows the trading record screen as two switchable tabs, loans and repayments, each held in its
 * own fragment inside one container. onCreate closes the screen at once for a logged-out session
 * and wires the two tab buttons and the back button. It then recovers fragments that the fragment
 * manager restored by tag after recreation, and opens the tab chosen by the intent's "type" extra.
 * showLoan and showRefund each run one transaction that hides the other fragment, adds their own
 * on first use, shows it and restyles both buttons. refundSelected records which tab is visible.
 */
package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.AppActivity;
import com.obverix.hqdapp.R;

import java.util.Arrays;
import java.util.List;

import app.core.DebouncedClickListener2;
import app.core.LoanFragment;
import app.core.RefundFragment;
import app.core.UserSession;

public class TradingRecordActivity extends AppActivity implements View.OnClickListener {
    @Override
    public String getPageName() {
        return "TradingRecordActivity";
    }
    private FragmentTransaction fragmentTransaction;
    private LoanFragment loanFragment;
    private RefundFragment refundFragment;
    // 显示类型，1为贷款，其他为还款
    private int recordType = 1;

    /**
     * True while the repayment tab is visible. It is kept in step only by showRefund and showLoan.
     */
    private boolean refundSelected;

    private Button refundButton;
    private Button loanButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns right after finish, so no layout, listeners or fragments are set up for a
        // logged-out user.
        if(!UserSession.getInstance().loggedIn){
            finish();
            return;
        }
        // The layout supplies its own title and back button, so the base title bar is hidden.
        titleBar.setVisibility(View.GONE);
        setContentView(R.layout.activity_trading_record);

        refundButton = (Button) findViewById(R.id.trading_record_refund_button);
        loanButton = (Button) findViewById(R.id.trading_record_loan_button);

        refundButton.setOnClickListener(this);
        loanButton.setOnClickListener(this);

        // 返回按钮
        findViewById(R.id.tradeBackBtn).setOnClickListener(new DebouncedClickListener2() {
            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });
        // 标题
        TextView titleView = (TextView) findViewById(R.id.tradeRecordTitle);
        titleView.setText("交易记录");
        setTitle("交易记录");

        // After recreation the fragment manager has already re-added fragments under the tags
        // "loan" and "refund". Reusing them keeps showLoan and showRefund from adding a second
        // copy. A missing tag yields null, which neither instanceof check matches.
        if (null != savedInstanceState) {
            @SuppressWarnings("RestrictedApi")
            final List<Fragment> current = Arrays.asList(getSupportFragmentManager().findFragmentByTag("loan"),
                    getSupportFragmentManager().findFragmentByTag("refund"));
            if (null != current) {
                for (final Fragment f : current) {
                    if (f instanceof LoanFragment) {
                        loanFragment = (LoanFragment) f;
                    } else if (f instanceof RefundFragment) {
                        refundFragment = (RefundFragment) f;
                    }
                }
            }
        }

        final Intent intent = getIntent();
        recordType = intent.getIntExtra("type", 1);
        // Any other value, for example 2, opens the repayment tab.
        if (recordType == 1) {
            showLoan();
        } else {
            showRefund();
        }

    }

    @Override
    public void onClickAntiFrequent(View v) {
        if (v == refundButton) {
            // Tapping the tab that is already active does nothing, so no redundant transaction is
            // committed.
            if (!refundSelected) {
                showRefund();
            }
        } else if (v == loanButton) {
            if (refundSelected) {
                showLoan();
            }
        }
    }

    /**
     * Builds one transaction. It hides the loan fragment if one exists, adds the repayment
     * fragment under tag "refund" on first use, then shows it. The button backgrounds and text
     * colors swap so the right-hand button looks selected.
     */
    private void showRefund() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 设置静态控件
        refundButton.setBackgroundResource(R.drawable.switchright_select);
        loanButton.setBackgroundResource(R.drawable.switchleft_normal);
        loanButton.setTextColor(Color.parseColor("#ee5648"));
        refundButton.setTextColor(Color.parseColor("#ffffff"));
        if (null != loanFragment) {
            fragmentTransaction.hide(loanFragment);
        }
        if (null == refundFragment) {
            refundFragment = new RefundFragment();
            fragmentTransaction.add(R.id.trading_record_switch_fragment, refundFragment, "refund");
        }
        fragmentTransaction.show(refundFragment);
        // commit schedules the transaction rather than running it immediately. refundSelected is
        // updated right away so the next tap sees the new tab.
        fragmentTransaction.commit();
        refundSelected = true;
    }

    private void showLoan() {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // 设置静态控件
        refundButton.setBackgroundResource(R.drawable.switchright_normal);
        loanButton.setBackgroundResource(R.drawable.switchleft_select);
        refundButton.setTextColor(Color.parseColor("#ee5648"));
        loanButton.setTextColor(Color.parseColor("#ffffff"));
        if (null != refundFragment) {
            fragmentTransaction.hide(refundFragment);
        }
        if (null == loanFragment) {
            loanFragment = new LoanFragment();
            // The tag "loan" is what onCreate looks up to reuse this fragment after recreation.
            fragmentTransaction.add(R.id.trading_record_switch_fragment, loanFragment, "loan");
        }
        fragmentTransaction.show(loanFragment);
        fragmentTransaction.commit();
        refundSelected = false;
    }

}
