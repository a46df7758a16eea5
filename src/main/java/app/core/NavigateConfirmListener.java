package app.core;

/**
 * Navigates from the given activity when the dialog is confirmed.
 */
public final class NavigateConfirmListener implements LzDialog.OnConfirmListener {
    private CookieSession session;
    private MainActivity activity;

    public NavigateConfirmListener(CookieSession session, MainActivity activity) {
        this.session = session;
        this.activity = activity;
    }

    @Override
    public final void onConfirm(LzDialog dialog) {
        // Navigates with an empty target string; the stored session is never read here.
        Navigator.navigate(activity, "");
        dialog.dismiss();
    }
}
