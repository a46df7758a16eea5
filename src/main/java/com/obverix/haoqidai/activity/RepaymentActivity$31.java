package com.obverix.haoqidai.activity;

import util.EventTracker;
import util.PromptDialog;

final class RepaymentActivity$31 implements PromptDialog.OnButtonClickListener {
  RepaymentActivity$31(RepaymentActivity this$0) {
    this.activity = this$0;
  }

  @Override
  public void onButtonClick(PromptDialog dialog) {
    // Cancel only closes the dialog and logs; no repayment field is touched.
    dialog.dismiss();
    EventTracker.onEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
  }

  final RepaymentActivity activity;
}
