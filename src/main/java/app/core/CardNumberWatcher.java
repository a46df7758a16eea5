/*
 * Starts a bank lookup by card-number prefix while the user types, and is attached only when no
 * bank was passed in.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class CardNumberWatcher implements TextWatcher {
    private AddBankCardActivity activity;

    CardNumberWatcher(AddBankCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String cardNum = activity.bankNoEdit.getRawText();
        // Fires only once at least 7 characters exist and the first 7 differ from lastBankPrefix,
        // so typing past the seventh character does not repeat the query.
        if (cardNum.length() >= 7) {
            String first7 = cardNum.substring(0, 7);
            if (!first7.equals(activity.lastBankPrefix)) {
                // 104 is TASK_REQUEST_QUERY_BANK_INFO in AddBankCardActivity.
                AppConfig.getInstance().executor.execute(activity.new TaskRequest(104, true));
            }
        }
    }
}
