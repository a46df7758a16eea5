package com.obverix.haoqidai.activity;

import android.widget.Button;
import android.widget.CompoundButton;

import com.obverix.common.widget.MyPasswordEdit;

final class RepaymentActivity$7 implements CompoundButton.OnCheckedChangeListener {
  RepaymentActivity$7(RepaymentActivity this$0, MyPasswordEdit myPasswordEdit, Button button) {
    this.activity = this$0;
    this.passwordEdit = myPasswordEdit;
    this.confirmButton = button;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Mirrors the password watcher: ticking enables confirm only once six or more characters are
    // entered; unticking always disables it.
    if (isChecked && passwordEdit.getText().length() >= 6) {
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setEnabled(false);
    }
  }

  final RepaymentActivity activity;
  final MyPasswordEdit passwordEdit;
  final Button confirmButton;
}
