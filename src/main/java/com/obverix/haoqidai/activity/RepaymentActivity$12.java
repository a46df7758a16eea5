package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.view.View;

import util.EventTracker;
import util.NoDoubleClickListener;

final class RepaymentActivity$12
  extends NoDoubleClickListener
{
  final RepaymentActivity activity;

  RepaymentActivity$12(RepaymentActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * After a successful repayment, opens the record list with type 2 and closes this screen.
   */
  @Override
  public final void onNoDoubleClick(View view)
  {
    Intent intent = new Intent(activity, TradingRecordActivity.class);
    intent.putExtra("type", 2);
    activity.startActivity(intent);
    activity.finish();
    EventTracker.onEvent(activity, "repyament_success_detail", "还款-还款成功查看详情");
  }
}
