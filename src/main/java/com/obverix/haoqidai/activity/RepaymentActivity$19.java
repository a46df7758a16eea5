package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.TextView;

import util.NoDoubleClickListener;

final class RepaymentActivity$19
  extends NoDoubleClickListener
{
  final RepaymentActivity activity;
  final TextView cardView;

  RepaymentActivity$19(RepaymentActivity activity, TextView cardView)
  {
    this.activity = activity;
    this.cardView = cardView;
  }
  
  /**
   * Opens the card picker with the banks from the repayment info.
   */
  @Override
  public final void onNoDoubleClick(View view)
  {
    activity.showBankCardPicker(cardView, activity.repaymentInfo.getBanks());
  }
}
