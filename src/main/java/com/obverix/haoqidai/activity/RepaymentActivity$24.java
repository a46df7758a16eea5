package com.obverix.haoqidai.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.doman.BankCardBean;

import java.math.BigDecimal;

final class RepaymentActivity$24
  implements TextWatcher
{
  final RepaymentActivity activity;
  final TextView cardView;
  final ZlEditText amountEdit;
  final TextView limitHintView;
  final MyPasswordEdit passwordEdit;
  final Button confirmButton;

  RepaymentActivity$24(RepaymentActivity activity, TextView cardView, ZlEditText amountEdit, TextView limitHintView, MyPasswordEdit passwordEdit, Button confirmButton)
  {
    this.activity = activity;
    this.cardView = cardView;
    this.amountEdit = amountEdit;
    this.limitHintView = limitHintView;
    this.passwordEdit = passwordEdit;
    this.confirmButton = confirmButton;
  }
  
  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  /**
   * Same limit hint as the amount watcher, but no trial message is queued.
   */
  @Override
  public final void afterTextChanged(Editable editable)
  {
    BigDecimal payLimit = BigDecimal.ZERO;
    BankCardBean bankCard = (BankCardBean)cardView.getTag();
    if (bankCard != null) {
      try
      {
        payLimit = new BigDecimal(bankCard.getPayLimit());
      }
      catch (NumberFormatException e)
      {
        payLimit = BigDecimal.ZERO;
      }
    }
    // Reads the unformatted field text rather than the editable.
    if (amountEdit.getUnformattedText().length() > 0)
    {
      BigDecimal amount;
      try
      {
        amount = new BigDecimal(amountEdit.getUnformattedText().toString());
      }
      catch (NumberFormatException e)
      {
        BigDecimal zero = BigDecimal.ZERO;
        amount = zero;
      }
      if ((payLimit.compareTo(BigDecimal.ZERO) == 1) && (amount.compareTo(payLimit) == 1))
      {
        limitHintView.setVisibility(0);
        limitHintView.setText("单笔还款金额不能大于" + payLimit + "，超出" + payLimit + "请您分多笔操作。");
      }
      else
      {
        limitHintView.setVisibility(8);
      }
    }
    else
    {
      // An empty amount always hides the hint.
      limitHintView.setVisibility(8);
    }
    // Only an amount and six or more password characters are needed here; agreement and repayPlan
    // are not checked.
    if ((amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6)) {
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setEnabled(false);
    }
    if ((amountEdit.getUnformattedText().length() > 0) && (passwordEdit.getText().length() >= 6))
    {
      confirmButton.setEnabled(true);
      return;
    }
    confirmButton.setEnabled(false);
  }
}
