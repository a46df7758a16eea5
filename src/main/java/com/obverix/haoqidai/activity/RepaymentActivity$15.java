package com.obverix.haoqidai.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.common.widget.ZlEditText;
import com.obverix.haoqidai.doman.BankCardBean;

import java.math.BigDecimal;

import util.EventTracker;
import util.ToastUtil;

final class RepaymentActivity$15
  implements View.OnClickListener
{
  final RepaymentActivity activity;
  final ZlEditText amountEdit;
  final CheckBox agreementBox;
  final TextView cardView;
  final MyPasswordEdit passwordEdit;

  RepaymentActivity$15(RepaymentActivity activity, ZlEditText amountEdit, CheckBox agreementBox, TextView cardView, MyPasswordEdit passwordEdit)
  {
    this.activity = activity;
    this.amountEdit = amountEdit;
    this.agreementBox = agreementBox;
    this.cardView = cardView;
    this.passwordEdit = passwordEdit;
  }
  
  /**
   * Checks run in order: amount, agreement, card, repayPlan, parse. Only the first failure is
   * shown.
   */
  @Override
  public final void onClick(View view)
  {
    // selectedCardNo receives the unformatted amount text.
    activity.selectedCardNo = amountEdit.getUnformattedText().toString();
    if (TextUtils.isEmpty(activity.selectedCardNo))
    {
      ToastUtil.show(activity.currentContext, "请输入还款金额");
      return;
    }
    if (!agreementBox.isChecked())
    {
      ToastUtil.show(activity.currentContext, "请仔细阅读并同意相关协议后再确认！");
      return;
    }
    activity.selectedBankCard = ((BankCardBean)cardView.getTag());
    if (activity.selectedBankCard == null)
    {
      ToastUtil.show(activity.currentContext, "请选择银行卡再确认！");
      return;
    }
    // A missing repayPlan is reported as a wrong amount.
    if (activity.repayPlan == null)
    {
      ToastUtil.show(activity.currentContext, "输入金额错误");
      return;
    }
    BigDecimal amount;
    try
    {
      amount = new BigDecimal(amountEdit.getUnformattedText().toString());
    }
    catch (Exception e)
    {
      ToastUtil.show(activity.currentContext, "输入金额错误");
      return;
    }
    BigDecimal minAmount = new BigDecimal(500);
    // Paying the full sum skips the partial-repayment rules
    if (amount.compareTo(activity.repaymentInfo.getAllSum()) != 0)
    {
      if (amount.compareTo(activity.repaymentInfo.getAllSum()) == 1)
      {
        ToastUtil.show(activity.currentContext, "还款金额不能大于全部还清金额");
        return;
      }
      // compareTo ignores scale, so 1200.00 passes while 1250 fails.
      BigDecimal[] quotientAndRemainder = amount.divideAndRemainder(new BigDecimal(100));
      if (quotientAndRemainder[1].compareTo(BigDecimal.ZERO) != 0)
      {
        ToastUtil.show(activity.currentContext, "抱歉，部分提前还款金额仅允许为100的整数倍");
        return;
      }
      // The message depends on the full sum. Below 500 the whole sum must be paid at once;
      // otherwise the minimum is 500.
      if (amount.compareTo(minAmount) < 0)
      {
        if (activity.repaymentInfo.getAllSum().compareTo(minAmount) == -1)
        {
          ToastUtil.show(activity.currentContext, "全部还清金额小于500元必须一次还清");
          return;
        }
        ToastUtil.show(activity.currentContext, "还款金额必须不低于500元");
        return;
      }
      // Remaining principal must be at least 500: outstanding 3000 minus plan principal 2600
      // leaves 400, which is rejected.
      if (activity.repaymentInfo.getOutstandingSum().subtract(activity.repayPlan.getPrincipalAmt()).compareTo(minAmount) == -1)
      {
        ToastUtil.show(activity.currentContext, "还款后剩余本金必须不低于500元");
        return;
      }
    }
    activity.pendingCode = passwordEdit.getPassword();
    activity.payType = 1;
    activity.prepareRepayment();
    // Removes any pending 301 message, so a delayed trial does not run after submitting.
    activity.handler.removeMessages(301);
    if ((activity.confirmDialog != null) && (activity.confirmDialog.isShowing())) {
      activity.confirmDialog.dismiss();
    }
    activity.submitRepayment();
    EventTracker.onEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
  }
}
