/*
 * Handles a choice in the bank-card wheel. An existing card is shown as name plus number and
 * stored as the view's tag, while the extra final row opens the add-card screen.
 */
package app.core;

import android.content.Intent;

final class BankCardSelectListener implements WheelSelectDialog.OnItemSelectedListener {

    private LoanMainActivity activity;

    BankCardSelectListener(LoanMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(int selectedIndex) {
    //最后一个为显示“使用新卡提现”
        if (selectedIndex < activity.bankCards.size()) {
            activity.bankCardText.setText(activity.bankCards.get(selectedIndex).getBankName() + "("
    				+ activity.bankCards.get(selectedIndex).getCardNo() + ")");
            activity.bankCardText.setTag(activity.bankCards.get(selectedIndex));
    	}
        else {
    			Intent toAddCard = new Intent(activity, AddBankCardActivity.class);
    			activity.startActivityForResult(toAddCard, 301);
    	}

    }
}
