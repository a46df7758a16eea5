package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.doman.BankCardBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import util.OnViewClickListener;
import util.UrlUtil;

/**
 * Opens the agreement page for the amount typed in the edit field, not the full outstanding sum.
 */
final class RepaymentActivity$9 extends OnViewClickListener {
  RepaymentActivity$9(RepaymentActivity this$0, TextView textView, ZlEditText zlEditText, TextView textView2) {
    this.activity = this$0;
    this.cardView = textView;
    this.amountEdit = zlEditText;
    this.titleView = textView2;
  }

  @Override
  public void onViewClick(View v) {
    BankCardBean bankCardBean = (BankCardBean) cardView.getTag();
    StringBuilder url = new StringBuilder();
    url.append(UrlUtil.buildUrl("agreement/agreement_10.html"));
    // Sent without two-decimal formatting, unlike the full-sum agreement link.
    url.append("?amount=").append(amountEdit.getUnformattedText());
    url.append("&loanSerialNo=").append(activity.repaymentItemId);
    // With no card chosen, cardNo and bankName are left out; null fields become empty values.
    if (bankCardBean != null) {
      try {
        // UTF-8 encoding keeps non-ASCII names and reserved characters intact in the query.
        url.append("&cardNo=").append(URLEncoder.encode(bankCardBean.getCardAllNo() != null ? bankCardBean.getCardAllNo() : "", "utf-8"))
            .append("&bankName=").append(URLEncoder.encode(bankCardBean.getBankName() != null ? bankCardBean.getBankName() : "", "utf-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
    Intent intent = new Intent(activity, HtmlShowActivity.class);
    intent.putExtra("title", titleView.getText().toString());
    intent.putExtra("url", url.toString());
    activity.startActivity(intent);
  }

  final RepaymentActivity activity;
  final ZlEditText amountEdit;
  final TextView cardView;
  final TextView titleView;
}
