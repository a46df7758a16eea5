/*
 * Cancel handler for the pre-detection notice dialog: it only dismisses the dialog, leaving the
 * start prompt shown.
 */
package app.core;

final class LivenessCancelListener implements ButtonDialog.DialogClickListener {
    private LivenessScanActivity host;

    LivenessCancelListener(final LivenessScanActivity v) {
        this.host = v;
    }

    @Override
    public final void onConfirm(final ButtonDialog dialog) {
        dialog.dismiss();
    }
}
