/*
 * Refreshes the job screen's location each time the detail address field gains or loses focus, and
 * asks for a new location when the field gains focus while the current one is missing or near
 * zero.
 */
package app.core;

import android.view.View;

final class LocationFocusListener implements View.OnFocusChangeListener
{
	private ApplyProfessionalActivity activity;
	
	LocationFocusListener(ApplyProfessionalActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
    public final void onFocusChange(View v, boolean hasFocus)
    {
        // 尝试获取下定位信息
        activity.location = LocationHelper2.getInstance().getLocation();

        if (!activity.isLocationValid() && hasFocus)
        {
            LocationHelper2 locationHelper = LocationHelper2.getInstance();
            LocationHelper locator = LocationHelper.getInstance();
            if (locator != null)
            {
                locator.requestLocation(new ItemHolder(locationHelper));
            }
        }
    }
}
