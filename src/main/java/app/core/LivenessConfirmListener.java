/*
 * Confirm handler for the pre-detection notice dialog: starts SDK initialization on the host
 * activity, then dismisses the dialog.
 */
package app.core;

final class LivenessConfirmListener implements ButtonDialog.DialogClickListener {
    private LivenessScanActivity host;

    LivenessConfirmListener(final LivenessScanActivity v) {
        this.host = v;
    }

    @Override
    public final void onConfirm(final ButtonDialog dialog) {
        host.startDetection();
        dialog.dismiss();
    }
}
