package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.CheckBox;

import util.OnViewClickListener;

final class RepaymentActivity$8 extends OnViewClickListener {
  RepaymentActivity$8(RepaymentActivity this$0, CheckBox checkBox) {
    this.activity = this$0;
    this.checkBox = checkBox;
  }

  @Override
  public void onViewClick(View v) {
    // setChecked notifies the box's change listener, just as a direct tap does.
    checkBox.setChecked(!checkBox.isChecked());
  }

  final RepaymentActivity activity;
  final CheckBox checkBox;
}
