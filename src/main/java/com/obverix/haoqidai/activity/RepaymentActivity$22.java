package com.obverix.haoqidai.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.doman.BankCardBean;

import util.EventTracker;
import util.ToastUtil;

final class RepaymentActivity$22
  implements View.OnClickListener
{
  final RepaymentActivity activity;
  final ZlEditText amountEdit;
  final MyPasswordEdit passwordEdit;
  final TextView cardView;

  RepaymentActivity$22(RepaymentActivity activity, ZlEditText amountEdit, MyPasswordEdit passwordEdit, TextView cardView)
  {
    this.activity = activity;
    this.amountEdit = amountEdit;
    this.passwordEdit = passwordEdit;
    this.cardView = cardView;
  }
  
  /**
   * Sends payType 0. Only the amount and card are required; there are no agreement, plan,
   * multiple-of-100 or minimum checks.
   */
  @Override
  public final void onClick(View view)
  {
    activity.selectedCardNo = amountEdit.getUnformattedText().toString();
    if (TextUtils.isEmpty(activity.selectedCardNo))
    {
      ToastUtil.show(activity.currentContext, "请输入还款金额");
      return;
    }
    // pendingCode is set before the card check, so it stays set even if that check fails.
    activity.pendingCode = passwordEdit.getPassword();
    activity.selectedBankCard = ((BankCardBean)cardView.getTag());
    if (activity.selectedBankCard == null)
    {
      ToastUtil.show(activity.currentContext, "请选择银行卡再确认！");
      return;
    }
    activity.payType = 0;
    if ((activity.confirmDialog != null) && (activity.confirmDialog.isShowing())) {
      activity.confirmDialog.dismiss();
    }
    activity.submitPayment();
    EventTracker.onEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
  }
}
