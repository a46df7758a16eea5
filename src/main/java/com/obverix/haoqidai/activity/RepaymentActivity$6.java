package com.obverix.haoqidai.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;

import com.obverix.common.widget.MyPasswordEdit;

/**
 * Keeps the confirm button enabled only with at least six password characters and the checkbox
 * ticked.
 */
final class RepaymentActivity$6 implements TextWatcher {
  RepaymentActivity$6(RepaymentActivity this$0, MyPasswordEdit myPasswordEdit, CheckBox checkBox, Button button) {
    this.activity = this$0;
    this.passwordEdit = myPasswordEdit;
    this.checkBox = checkBox;
    this.confirmButton = button;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Same rule as the checkbox listener, so the button state is right whichever input changes
    // last.
    if (passwordEdit.getText().length() >= 6 && checkBox.isChecked()) {
      confirmButton.setEnabled(true);
    } else {
      confirmButton.setEnabled(false);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  final RepaymentActivity activity;
  final MyPasswordEdit passwordEdit;
  final CheckBox checkBox;
  final Button confirmButton;
}
