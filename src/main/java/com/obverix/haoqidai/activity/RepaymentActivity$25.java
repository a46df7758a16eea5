package com.obverix.haoqidai.activity;

import com.obverix.haoqidai.doman.BankCardBean;

import java.util.ArrayList;

import util.OptionListAdapter;

final class RepaymentActivity$25
  extends OptionListAdapter
{
  final RepaymentActivity activity;
  final ArrayList cards;

  RepaymentActivity$25(RepaymentActivity activity, RepaymentActivity context, ArrayList cards)
  {
    super(context);
    this.activity = activity;
    this.cards = cards;
  }
  
  @Override
  public final int getOptionCount()
  {
    return cards.size();
  }
  
  /**
   * Position equal to cards.size(), one past the last card, gives the add-new-card label.
   */
  @Override
  protected final CharSequence getOptionText(int position)
  {
    if (position == cards.size()) {
      return "添加新银行卡";
    }
    // Each card shows as bank name followed by its card number in brackets.
    return ((BankCardBean)cards.get(position)).getBankName() + "(" + ((BankCardBean)cards.get(position)).getCardNo() + ")";
  }
}
