package com.obverix.haoqidai.activity;

import android.content.Intent;
import android.widget.TextView;

import com.obverix.haoqidai.doman.BankCardBean;

import java.util.ArrayList;

import util.ItemPickerDialog;

/**
 * Indexes below the list size pick a card; any index at or beyond it is treated as the add-card
 * entry.
 */
final class RepaymentActivity$26 implements ItemPickerDialog.OnItemPickListener {
  RepaymentActivity$26(RepaymentActivity activity, ArrayList bankCardBeans, TextView cardTextView) {
    this.activity = activity;
    this.list = bankCardBeans;
    this.view = cardTextView;
  }

  @Override
  public void onItemPick(int index) {
    if (index < list.size()) {
      view.setText(((BankCardBean) list.get(index)).getBankName() + "(" + ((BankCardBean) list.get(index)).getCardNo() + ")");
      // Confirm handlers read this tag back, and a null tag means no card was chosen.
      view.setTag(list.get(index));
    } else {
      // An entry past the card list opens the add-card flow
      Intent intent = new Intent(activity, AddBankcardNewStep1Activity.class);
      activity.startActivityForResult(intent, 201);
    }
  }

  final RepaymentActivity activity;
  final ArrayList list;
  final TextView view;
}
