package com.obverix.haoqidai.activity;

import android.view.View;

import com.obverix.common.widget.ZlEditText;

import java.text.DecimalFormat;

import util.NoDoubleClickListener;

final class RepaymentActivity$10
  extends NoDoubleClickListener
{
  final RepaymentActivity activity;
  final ZlEditText amountEdit;

  RepaymentActivity$10(RepaymentActivity activity, ZlEditText amountEdit)
  {
    this.activity = activity;
    this.amountEdit = amountEdit;
  }
  
  @Override
  public final void onNoDoubleClick(View view)
  {
    ZlEditText editText = amountEdit;
    double allSum = activity.repaymentInfo.getAllSum().doubleValue();
    // Always two decimals and no grouping, e.g. 1234.5 becomes "1234.50"; the sum passes through a
    // double first.
    editText.setText(String.valueOf(new DecimalFormat("0.00").format(allSum)));
    // The cursor goes after the amount, indexed by the unformatted text length.
    amountEdit.editText.setSelection(amountEdit.getUnformattedText().length());
  }
}
