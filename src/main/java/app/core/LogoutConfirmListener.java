/*
 * Confirms logout: shows a loading message on the menu fragment, submits a NetLoadThread for
 * request code 11 to the shared executor, then dismisses the dialog.
 */
package app.core;

final class LogoutConfirmListener implements ButtonDialog.DialogClickListener {

    private MenuClickListener listener;

    LogoutConfirmListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public final void onConfirm(ButtonDialog dialog) {
        listener.fragment.showLoading("请稍等...");

        AppConfig.getInstance().executor.execute(listener.fragment.new NetLoadThread(11, false));
        dialog.dismiss();
    }
}
