package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.TextView;

import util.NoDoubleClickListener;

final class RepaymentActivity$14
  extends NoDoubleClickListener
{
  final RepaymentActivity activity;
  final TextView cardView;

  RepaymentActivity$14(RepaymentActivity activity, TextView cardView)
  {
    this.activity = activity;
    this.cardView = cardView;
  }
  
  /**
   * Adds a card only when none is selected; with a card set, the tap does nothing.
   */
  @Override
  public final void onNoDoubleClick(View view)
  {
    if (cardView.getTag() == null) {
      activity.addBankCard();
    }
  }
}
