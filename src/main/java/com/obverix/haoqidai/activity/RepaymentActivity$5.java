package com.obverix.haoqidai.activity;

import android.view.View;

import util.EventTracker;

final class RepaymentActivity$5 implements View.OnClickListener {
  RepaymentActivity$5(RepaymentActivity this$0) {
    this.activity = this$0;
  }

  @Override
  public void onClick(View v) {
    // The cancel event is logged only when a showing dialog was actually closed.
    if (activity.dialog != null && activity.dialog.isShowing()) {
      activity.dialog.dismiss();
      EventTracker.onEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
    }
  }

  final RepaymentActivity activity;
}
