/*
 * Passes each location update from LocationManager to the plugin's script-side callback as a JSON
 * object with longitude and latitude. Each update also shows the coordinates in a short toast. The
 * plugin is held only to reach its context, and the provider and status callbacks do nothing.
 */
package app.core;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PluginResult.ResultStatus;

final class LocationUpdateListener implements LocationListener {
	private final PluginCallback callback;
	private LocationPlugin plugin;

	LocationUpdateListener(LocationPlugin plugin,final PluginCallback callback) {
		this.plugin = plugin;
		this.callback = callback;
	}

	// Provider被enable时触发此函数，比如GPS被打开
	public void onProviderEnabled(String provider) {
	}

	// Provider被disable时触发此函数，比如GPS被关闭
	public void onProviderDisabled(String provider) {
	}

	// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
	public void onLocationChanged(Location arg0) {
		Toast.makeText(plugin.pluginManager.getContext(), "longitude"
				+ arg0.getLongitude() + ",latitude" + arg0.getLatitude(),
				Toast.LENGTH_SHORT).show();

		// 新坐标返回
		JSONObject jobj = new JSONObject();
		try {
			// Uses the same keys as LocationPlugin's get action, but the values are always numbers
			// here because the update carries a real location.
			jobj.put("longitude", arg0.getLongitude());
			jobj.put("latitude", arg0.getLatitude());
			callback.deliver(new PluginResult(ResultStatus.SUCCESS, jobj, callback.name));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
