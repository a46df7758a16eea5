package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.TextView;

import util.OnViewClickListener;

final class RepaymentActivity$29 extends OnViewClickListener {
  RepaymentActivity$29(RepaymentActivity this$0, TextView textView) {
    this.activity = this$0;
    this.view = textView;
  }

  @Override
  public void onViewClick(View v) {
    // Acts only while the tag holds no card; after a card is picked, clicks do nothing.
    if (view.getTag() == null) {
      RepaymentActivity.access$4000(activity);
    }
  }

  final RepaymentActivity activity;
  final TextView view;
}
