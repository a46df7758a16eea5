package com.obverix.haoqidai.activity;

import android.view.View;
import android.widget.CheckBox;

import util.OnViewClickListener;

final class RepaymentActivity$32 extends OnViewClickListener {
  RepaymentActivity$32(RepaymentActivity this$0, CheckBox checkBox) {
    this.activity = this$0;
    this.checkBox = checkBox;
  }

  @Override
  public void onViewClick(View v) {
    // Toggling via setChecked also runs any change listener attached to the box.
    checkBox.setChecked(!checkBox.isChecked());
  }

  final RepaymentActivity activity;
  final CheckBox checkBox;
}
