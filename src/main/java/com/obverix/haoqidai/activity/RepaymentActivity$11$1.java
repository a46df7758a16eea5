package com.obverix.haoqidai.activity;

final class RepaymentActivity$11$1
  implements Runnable
{
  final RepaymentActivity$11 watcher;

  RepaymentActivity$11$1(RepaymentActivity$11 watcher)
  {
    this.watcher = watcher;
  }
  
  /**
   * Runs when the amount field was left empty: hides the limit hint and shows zero interest and
   * total.
   */
  @Override
  public final void run()
  {
    watcher.limitHintView.setVisibility(8);
    watcher.interestView.setText("￥0.00");
    watcher.totalAmountView.setText("￥0.00");
  }
}
