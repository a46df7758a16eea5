/*
 * Watches the bank card number and queues the activity's task 108 bank lookup once seven or more
 * raw characters are present and their first seven differ from the last queried prefix. Typing
 * past the seventh digit sends no repeat request.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;

final class BankCardPrefixWatcher implements TextWatcher {
    private ForgetPasswordActivity activity;

    BankCardPrefixWatcher(ForgetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void afterTextChanged(final Editable s) {
        String cardNo = activity.bankCardNoEdit.getRawText();
        if (cardNo.length() >= 7) {
            // bankCardPrefix starts null, so the first seven digits always trigger a lookup;
            // requestData updates it when the task runs.
            if (!cardNo.substring(0, 7).equals(activity.bankCardPrefix)) {
                AppConfig.getInstance().executor.execute(activity.new TaskRequest(ForgetPasswordActivity.TASKID_108, true));
            }
        }
    }
}
