package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.TextView;

import util.OnViewClickListener;

final class RepaymentActivity$28 extends OnViewClickListener {
  RepaymentActivity$28(RepaymentActivity this$0, TextView textView) {
    this.activity = this$0;
    this.view = textView;
  }

  @Override
  public void onViewClick(View v) {
    // Reads the bank list at click time, so each click uses the current repaymentDetail.
    RepaymentActivity.access$3300(activity, view, activity.repaymentDetail.getBanks());
  }

  final RepaymentActivity activity;
  final TextView view;
}
