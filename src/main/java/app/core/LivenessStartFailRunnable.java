/*
 * Runs on the UI thread after SDK init fails and shows a single-button ConfirmDialog whose OK goes
 * through LivenessStartFailListener back to this runnable's host activity.
 */
package app.core;

final class LivenessStartFailRunnable implements Runnable {
    final LivenessScanActivity host;

    LivenessStartFailRunnable(final LivenessScanActivity v) {
        this.host = v;
    }

    @Override
    public final void run() {
        // The FragmentActivity constructor selects mode 1, so only the OK button appears and it
        // calls confirmListener.
        ConfirmDialog confirmDialog = new ConfirmDialog(host);
        confirmDialog.message = "抱歉，启动活体检测失败，请重试！";
        confirmDialog.confirmListener = new LivenessStartFailListener(this);
        confirmDialog.show();
    }
}
