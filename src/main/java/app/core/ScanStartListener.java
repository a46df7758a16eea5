/*
 * Confirm action of the FIX prompt: dismisses the dialog, then hands SCAN_TYPE_DIY and
 * DiyScanActivity's class name to SortedSetFactory.startIdScan.
 */
package app.core;

final class ScanStartListener implements ButtonDialog.DialogClickListener {

    private MainMenuFragment fragment;

    ScanStartListener(MainMenuFragment fragment) {
        this.fragment = fragment;
    }

    public void onConfirm(ButtonDialog dialog) {
        dialog.dismiss();

        SortedSetFactory.startIdScan(fragment.homeActivity, ScanType.SCAN_TYPE_DIY, DiyScanActivity.class.getName());
    }

}
