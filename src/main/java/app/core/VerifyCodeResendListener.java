/*
 * Resend button of the email verification dialog: starts request 103, whose success starts the
 * countdown on the dialog's button.
 */
package app.core;

public final class VerifyCodeResendListener implements ButtonDialog.DialogClickListener
{
	private ApplyProfessionalActivity activity;
	
	VerifyCodeResendListener(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onConfirm(ButtonDialog dialog)
    {
        activity.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(activity.new TaskRequest(103, false));
    }
}
