/*
 * Dialog listener that, on confirm, opens FingerPswActivity from the stored MainActivity with an
 * empty string argument and then dismisses the dialog.
 */
package app.core;

import com.obverix.haoqidai.activity.myfinger.FingerPswActivity;

/**
 * Navigates from the given activity when the dialog is confirmed.
 */
public final class NavigateConfirmListener implements ButtonDialog.DialogClickListener {
    private CookieSession session;
    private MainActivity activity;

    public NavigateConfirmListener(CookieSession session, MainActivity activity) {
        this.session = session;
        this.activity = activity;
    }

    @Override
    public final void onConfirm(ButtonDialog dialog) {
        FingerPswActivity.start(activity, "");
        dialog.dismiss();
    }
}
