/*
 * Runs the delayed company search scheduled by CompanyNameWatcher. On message 201 it checks the
 * name again, since the text may have shrunk during the delay: two or more characters start
 * request 107, and shorter text closes the popup.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

final class SearchHandler extends Handler
{
	private ApplyProfessionalActivity activity;
	
	SearchHandler(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 201:
                if (activity.companyNameEdit.getInputText().length() >= 2)
                {
                    AppConfig.getInstance().executor.execute(activity.new TaskRequest(107, true));
                }
                else
                {
                    if (activity.companyNamePopup != null && activity.companyNamePopup.isShowing())
                        activity.companyNamePopup.dismiss();
                }
                break;
        }
    }
}
