/*
 * Handles the maintenance dialog's confirm button: it dismisses the dialog, then exits the whole
 * app through AppConfig, so the user cannot continue past maintenance.
 */
package app.core;

import android.view.View;

final class MaintainDialogClickListener implements View.OnClickListener {
    private UpdateManager manager;
    private ButtonDialog dialog;

    public final void onClick(View v) {
        this.dialog.dismiss();
        AppConfig.getInstance().exitApp();
    }

    MaintainDialogClickListener(UpdateManager manager, ButtonDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }
}
