package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obverix.common.widget.MyPasswordEdit;
import com.obverix.haoqidai.doman.BankCardBean;

import java.math.BigDecimal;

import util.EventTracker;
import util.ToastUtil;

/**
 * Confirm handler for a typed amount; checks agreement, then card, then amount, toasting and
 * stopping at the first failure.
 */
final class RepaymentActivity$4 implements View.OnClickListener {
  RepaymentActivity$4(RepaymentActivity this$0, CheckBox checkBox, TextView textView, TextView textView2, MyPasswordEdit myPasswordEdit) {
    this.activity = this$0;
    this.checkBox = checkBox;
    this.cardView = textView;
    this.amountView = textView2;
    this.passwordEdit = myPasswordEdit;
  }

  @Override
  public void onClick(View v) {
    if (!checkBox.isChecked()) {
      ToastUtil.show(activity.currentContext, "请仔细阅读并同意相关协议后再确认！");
      return;
    }
    activity.selectedBankCard = (BankCardBean) cardView.getTag();
    if (activity.selectedBankCard == null) {
      ToastUtil.show(activity.currentContext, "请选择银行卡再确认！");
      return;
    }
    // Only checks that the entered amount parses
    try {
      new BigDecimal(amountView.getText().toString());
    } catch (Exception e) {
      ToastUtil.show(activity.currentContext, "输入金额错误");
      return;
    }
    // Set only once every check passes, so a rejected tap leaves pendingCode and payType as they
    // were.
    activity.pendingCode = passwordEdit.getPassword();
    // payType 1 marks the typed-amount path; the dialog handler uses 0.
    activity.payType = 1;
    RepaymentActivity.access$4200(activity);
    if (activity.dialog != null && activity.dialog.isShowing()) {
      activity.dialog.dismiss();
    }
    RepaymentActivity.access$2300(activity);
    EventTracker.onEvent(activity, "repayment_dialog_confirm", "还款-还款确认框确定按钮");
  }

  final RepaymentActivity activity;
  final CheckBox checkBox;
  final TextView amountView;
  final TextView cardView;
  final MyPasswordEdit passwordEdit;
}
