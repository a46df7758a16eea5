/*
 * Dialog action that only dismisses the dialog; MenuClickListener uses it as the cancel choice of
 * the FIX prompt.
 */
package app.core;

final class DismissListener implements ButtonDialog.DialogClickListener {

    private MainMenuFragment fragment;

    DismissListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    public void onConfirm(ButtonDialog dialog) {
        dialog.dismiss();
    }

}
