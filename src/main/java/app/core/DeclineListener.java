/*
 * Handles the confirm-submit dialog's "no" button: opens the main application screen, closes the
 * dialog and finishes the job-information screen.
 */
package app.core;

import android.content.Intent;

final class DeclineListener implements ButtonDialog.DialogClickListener
{
	private ApplyProfessionalActivity activity;
	
	DeclineListener(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onConfirm(ButtonDialog dialog)
    {
        Intent intent = new Intent();
        intent.setClass(activity, ApplyMainActivity.class);
        activity.startActivity(intent);
        dialog.dismiss();
        activity.finish();
    }
}
