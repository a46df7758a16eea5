/*
 * Confirm button of the no-location dialog: tries to open the system location settings, ignores
 * any failure to start them, and closes the dialog either way.
 */
package app.core;

import android.content.Intent;
import android.provider.Settings;

final class OpenSettingsListener implements ButtonDialog.DialogClickListener
{
	private ApplyProfessionalActivity activity;
	
	OpenSettingsListener(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onConfirm(ButtonDialog dialog)
    {
        // 跳转到系统设置
        try
        {
            Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activity.startActivity(i);
        }
        catch (Exception e)
        {}
        dialog.dismiss();
    }
}
