package app.core;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.PluginResult.ResultStatus;

/**
 * 
 * ClassName: LocationPlugin
 * Function: location from GPS or wifi
 * Method: get last known Location;
 *         register or remove location update listener;
 * returnResult ResultStatus.CUSTOM_ERROR if No location service
 *              ResultStatus.EXCEPTION when Exception is thrown
 *
 */
public class LocationPlugin extends BridgeActionHandler {

	private LocationManager locationManager;
	// location update interval(ms)
	private final static int TIME_INTERVAL = 500;
	// location update distance(m)
	private final static float LOCATION_DISTANCE = 1;
	private LocationUpdateListener  updateListener=null;
	
	@Override
	public boolean execute(String action, String innerArguments, final PluginCallback pluginCallback) {
		// The LocationManager is looked up once; if the service is missing, every action gets
		// CUSTOM_ERROR and returns true.
		if (locationManager == null) {
			locationManager = (LocationManager)pluginManager.getContext().getSystemService(Context.LOCATION_SERVICE);
		}  
		if (null == locationManager) { 
			pluginCallback.deliver(new PluginResult(ResultStatus.CUSTOM_ERROR, "{\"exception\":\"No location service\"}", pluginCallback.name)); 
			return true; 
		}
		// get last known Location
		if ("get".equals(action)) {
			try {
				// PASSIVE_PROVIDER gives the last fix any provider made without starting one; with
				// no fix both fields hold the string "null", not a number.
				Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				JSONObject result = new JSONObject();
				// result={longitude:XXX,latitude:XXXX} here XXX 
				// represents a certern longitude or latitude number
				result.put("longitude", location!=null?location.getLongitude():"null");
				result.put("latitude", location!=null?location.getLatitude():"null");
				pluginCallback.deliver(new PluginResult(ResultStatus.SUCCESS, result, pluginCallback.name));
			} catch (Exception e) {
				pluginCallback.deliver(new PluginResult(ResultStatus.EXCEPTION, e.toString(), pluginCallback.name));
			}
			return true;
		} else if ("start_listener".equals(action)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			//将坐标返回，一定要返回
			JSONObject jobj = new JSONObject(); 
			try {
				jobj.put("longitude", location!=null?location.getLongitude():"null");
				jobj.put("latitude", location!=null?location.getLatitude():"null");
				pluginCallback.deliver(new PluginResult(ResultStatus.SUCCESS, jobj, pluginCallback.name));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try {
				// One listener is reused across start calls and keeps the first start's callback
				// until stop_listener clears it.
				if (updateListener == null) {
					updateListener = new LocationUpdateListener(this, pluginCallback);
				}
				// Asks for updates every 500 ms or 1 m from both GPS and network; an error such as
				// a missing provider or permission is ignored, and one on GPS does not stop the
				// network request.
				try {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, TIME_INTERVAL, LOCATION_DISTANCE, updateListener);
				} catch (Exception e) {
				}
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, TIME_INTERVAL, LOCATION_DISTANCE, updateListener);
			} catch (Exception e) {
			}
			return true;
		} else if ("stop_listener".equals(action)) {
			// With no listener, stop does nothing, but it still delivers an empty success object.
			if (null != updateListener) {
				locationManager.removeUpdates(updateListener);
				updateListener=null;
			}
			pluginCallback.deliver(new PluginResult(ResultStatus.SUCCESS, new JSONObject(), pluginCallback.name, (byte) 0));
			return true;			
			}
		// false means the action is not handled here.
		return false;
	}
}
