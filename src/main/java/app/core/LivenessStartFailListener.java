/*
 * Confirm handler for the start-failure dialog: dismisses it, then moves the activity reached
 * through the runnable to the failure screen with the start-failed message.
 */
package app.core;

final class LivenessStartFailListener implements ButtonDialog.DialogClickListener {
    private LivenessStartFailRunnable host;

    LivenessStartFailListener(final LivenessStartFailRunnable v) {
        this.host = v;
    }

    @Override
    public final void onConfirm(final ButtonDialog dialog) {
        dialog.dismiss();
        host.host.showFailure("启动活体检测失败");
    }
}
