/*
 * Submit button of the email verification dialog: copies the typed code into verifyCode, which
 * request 104 sends, and starts that request; the dialog stays open until 104 succeeds.
 */
package app.core;

import com.obverix.common.widget.ZlEditText;

public final class VerifyCodeConfirmListener implements ButtonDialog.DialogClickListener
{
	private ApplyProfessionalActivity activity;
	
	VerifyCodeConfirmListener(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onConfirm(ButtonDialog dialog)
    {
        ZlEditText verifyingView = activity.emailVerifyDialog.verifyingView;

        activity.verifyCode = verifyingView.getInputText();

        // 发送请求
        activity.showProgress("请稍等...");
        AppConfig.getInstance().executor.execute(activity.new TaskRequest(104, false));
    }
}
