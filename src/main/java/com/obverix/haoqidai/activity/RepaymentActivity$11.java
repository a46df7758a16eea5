package com.obverix.haoqidai.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.doman.BankCardBean;

import java.math.BigDecimal;

final class RepaymentActivity$11
  implements TextWatcher
{
  final RepaymentActivity activity;
  final TextView cardView;
  final TextView limitHintView;
  final ZlEditText amountEdit;
  final TextView interestView;
  final TextView totalAmountView;

  RepaymentActivity$11(RepaymentActivity activity, TextView cardView, TextView limitHintView, ZlEditText amountEdit, TextView interestView, TextView totalAmountView)
  {
    this.activity = activity;
    this.cardView = cardView;
    this.limitHintView = limitHintView;
    this.amountEdit = amountEdit;
    this.interestView = interestView;
    this.totalAmountView = totalAmountView;
  }
  
  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count) {}
  
  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
  
  @Override
  public final void afterTextChanged(Editable editable)
  {
    // Drops any pending 301 message, so only the latest amount reaches the handler.
    activity.handler.removeMessages(301);
    activity.resetTrialResult();
    // Stays zero when no card is selected or its limit does not parse; zero turns the limit check
    // off.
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
    if (editable.length() > 0)
    {
      BigDecimal amount;
      try
      {
        amount = new BigDecimal(editable.toString());
      }
      catch (NumberFormatException e)
      {
        BigDecimal zero = BigDecimal.ZERO;
        amount = zero;
      }
      // compareTo == 1 means greater. With limit 5000, an amount of 6000 shows the hint and 5000
      // does not.
      if ((payLimit.compareTo(BigDecimal.ZERO) == 1) && (amount.compareTo(payLimit) == 1))
      {
        // 0 is visible and 8 is gone.
        limitHintView.setVisibility(0);
        limitHintView.setText("单笔还款金额不能大于" + payLimit + "，超出" + payLimit + "请您分多笔操作。");
      }
      else
      {
        limitHintView.setVisibility(8);
      }
      // The amount is handed to the handler only after typing has paused for 500 ms
      Message message = Message.obtain();
      message.what = 301;
      // The handler gets the unformatted field text, not the editable passed in.
      message.obj = amountEdit.getUnformattedText().toString();
      activity.handler.sendMessageDelayed(message, 500L);
    }
    else
    {
      // An empty field resets the result after the same 500 ms delay.
      activity.handler.postDelayed(new RepaymentActivity$11$1(this), 500L);
    }
  }
}
