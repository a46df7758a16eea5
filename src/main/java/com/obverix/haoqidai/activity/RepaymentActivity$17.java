package com.obverix.haoqidai.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;

final class RepaymentActivity$17
  implements TextWatcher
{
  final RepaymentActivity activity;
  final ZlEditText amountEdit;
  final MyPasswordEdit passwordEdit;
  final CheckBox agreementBox;
  final Button confirmButton;

  RepaymentActivity$17(RepaymentActivity activity, ZlEditText amountEdit, MyPasswordEdit passwordEdit, CheckBox agreementBox, Button confirmButton)
  {
    this.activity = activity;
    this.amountEdit = amountEdit;
    this.passwordEdit = passwordEdit;
    this.agreementBox = agreementBox;
    this.confirmButton = confirmButton;
  }
  
  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  /**
   * Reads the fields directly rather than the editable, so one watcher fits amount and password.
   * Confirm needs an amount, six or more password characters, agreement checked and a repayPlan.
   */
  @Override
  public final void afterTextChanged(Editable editable)
  {
    if ((amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6) && (agreementBox.isChecked()) && (activity.repayPlan != null))
    {
      confirmButton.setEnabled(true);
      return;
    }
    confirmButton.setEnabled(false);
  }
}
