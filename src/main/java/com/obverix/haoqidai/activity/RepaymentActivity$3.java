package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.TextView;

import util.OnViewClickListener;

final class RepaymentActivity$3 extends OnViewClickListener {
  RepaymentActivity$3(RepaymentActivity this$0, TextView textView) {
    this.activity = this$0;
    this.view = textView;
  }

  @Override
  public void onViewClick(View v) {
    // Does nothing once a card is stored in the tag; only an empty tag triggers the call.
    if (view.getTag() == null) {
      RepaymentActivity.access$4000(activity);
    }
  }

  final RepaymentActivity activity;
  final TextView view;
}
