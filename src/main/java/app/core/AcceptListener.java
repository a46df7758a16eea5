/*
 * Handles the confirm-submit dialog's "yes" button: opens the account-upgrade start screen, closes
 * the dialog, then finishes the job-information screen.
 */
package app.core;

import android.content.Intent;

final class AcceptListener implements ButtonDialog.DialogClickListener
{
	private ApplyProfessionalActivity activity;
	
	AcceptListener(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onConfirm(ButtonDialog dialog)
    {
        Intent intent = new Intent();
        intent.setClass(activity, AccountUpgradeStartActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
        activity.finish();
    }
}
