package com.obverix.haoqidai.activity;

import android.widget.Button;
import android.widget.CompoundButton;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;

final class RepaymentActivity$18
  implements CompoundButton.OnCheckedChangeListener
{
  final RepaymentActivity activity;
  final ZlEditText amountEdit;
  final MyPasswordEdit passwordEdit;
  final Button confirmButton;

  RepaymentActivity$18(RepaymentActivity activity, ZlEditText amountEdit, MyPasswordEdit passwordEdit, Button confirmButton)
  {
    this.activity = activity;
    this.amountEdit = amountEdit;
    this.passwordEdit = passwordEdit;
    this.confirmButton = confirmButton;
  }
  
  /**
   * Same rule as the text watcher, but it uses isChecked instead of reading the box.
   */
  @Override
  public final void onCheckedChanged(CompoundButton button, boolean isChecked)
  {
    if ((isChecked) && (amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6) && (activity.repayPlan != null))
    {
      confirmButton.setEnabled(true);
      return;
    }
    confirmButton.setEnabled(false);
  }
}
