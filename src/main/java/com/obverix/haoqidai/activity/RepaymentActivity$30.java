package com.obverix.haoqidai.activity;

import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.haoqidai.doman.BankCardBean;

import java.math.BigDecimal;

import util.EventTracker;
import util.PromptDialog;
import util.ToastUtil;

final class RepaymentActivity$30 implements PromptDialog.OnButtonClickListener {
  RepaymentActivity$30(RepaymentActivity activity, MyPasswordEdit myPasswordEdit, TextView textView, BigDecimal money) {
    this.activity = activity;
    this.passwordEdit = myPasswordEdit;
    this.cardView = textView;
    this.amount = money;
  }

  @Override
  public void onButtonClick(PromptDialog dialog) {
    // Read before the card check, so it is stored even when confirmation stops early.
    activity.pendingCode = passwordEdit.getPassword();
    activity.selectedBankCard = (BankCardBean) cardView.getTag();
    if (activity.selectedBankCard == null) {
      ToastUtil.show(activity.currentContext, "请选择银行卡再确认！");
      // Returning here leaves the dialog open so a card can still be picked.
      return;
    }
    // payType 0 marks this path; the other confirm handler sets 1.
    activity.payType = 0;
    activity.selectedCardNo = amount.toString();
    RepaymentActivity.access$2200(activity);
    dialog.dismiss();
    RepaymentActivity.access$2300(activity);
    EventTracker.onEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
  }

  final RepaymentActivity activity;
  final MyPasswordEdit passwordEdit;
  final BigDecimal amount;
  final TextView cardView;
}
