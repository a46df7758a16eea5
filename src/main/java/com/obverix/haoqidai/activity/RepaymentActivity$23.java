package com.obverix.haoqidai.activity;

import android.view.View;

import util.EventTracker;
import util.NoDoubleClickListener;

final class RepaymentActivity$23
  extends NoDoubleClickListener
{
  final RepaymentActivity activity;

  RepaymentActivity$23(RepaymentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Closes the screen first, then logs the done event.
   */
  @Override
  public final void onNoDoubleClick(View view)
  {
    activity.finish();
    EventTracker.onEvent(activity, "repayment_success_done", "还款-还款成功完成按钮");
  }
}
