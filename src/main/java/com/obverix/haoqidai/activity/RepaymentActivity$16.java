package com.obverix.haoqidai.activity;

import android.view.View;

import util.EventTracker;

final class RepaymentActivity$16
  implements View.OnClickListener
{
  final RepaymentActivity activity;

  RepaymentActivity$16(RepaymentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The cancel event is logged only when the dialog was actually showing.
   */
  @Override
  public final void onClick(View view)
  {
    if ((activity.confirmDialog != null) && (activity.confirmDialog.isShowing()))
    {
      activity.confirmDialog.dismiss();
      EventTracker.onEvent(activity, "repayment_dialog_cancel", "还款-还款确认框取消按钮");
    }
  }
}
