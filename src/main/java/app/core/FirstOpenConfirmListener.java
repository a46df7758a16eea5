package app.core;

/**
 * Clears the first-open flag when the dialog is confirmed.
 */
public final class FirstOpenConfirmListener implements ButtonDialog.DialogClickListener {
    private CookieSession session;

    public FirstOpenConfirmListener(CookieSession session) {
        this.session = session;
    }

    @Override
    public final void onConfirm(ButtonDialog dialog) {
        // Persists false under "is_first_open_app" through the session's application context, then
        // closes the dialog.
        PreferenceHelper.put(session.context, "is_first_open_app", false);
        dialog.dismiss();
    }
}
