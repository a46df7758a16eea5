/*
 * Provides one shared helper that asks the Baidu LocationClient for a location and hands the
 * result to LocationHelper2 with the caller's item. getInstance stores the app config and builds
 * the instance from defaultOption. requestLocation answers from the static lastLocation while it
 * is younger than cacheTimeMs; otherwise it registers a one-use listener and starts the client.
 * The listener maps the Baidu result code to locType, caches the result, then stops the client and
 * removes itself.
 */
package app.core;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.concurrent.ConcurrentHashMap;

public class LocationHelper {

	private static AppConfig appContext = null;
	private static LocationInfo lastLocation = null;
	private static long lastLocationTime = 0L;
	private LocationOption config;
	private LocationClient locationClient;
	private static LocationHelper instance = null;
	private ConcurrentHashMap pendingCallbacks;

	private LocationHelper(LocationOption config)
	{
		// Without an app config the fields stay null, and requestLocation then returns without
		// ever calling back.
		if (appContext == null) {
			return;
		}
		this.config = config;
		AppConfig app = appContext;
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setIsNeedLocationDescribe(true);
		option.setNeedDeviceDirect(false);

		option.setLocationNotify(false);
		option.setIgnoreKillProcess(false);
		option.setIsNeedLocationPoiList(false);
		option.SetIgnoreCacheException(false);
		option.setIsNeedAddress(false);
		option.setIsNeedLocationDescribe(false);

		// The final mode depends on usingGps: high accuracy when true, battery saving otherwise.
		if (config.usingGps)
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		else {
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
		}
		option.setScanSpan(0);
		option.setTimeOut(config.timeoutMs);
		this.locationClient = new LocationClient(app, option);
		this.pendingCallbacks = new ConcurrentHashMap();
	}

	private LocationHelper() {
		this(defaultOption());
	}

	private static LocationOption defaultOption() {
		LocationOption option = new LocationOption();
		option.usingGps = true;
		option.cacheTimeMs = 15000;
		option.needAddress = false;
		option.scanSpanMs = 0;
		option.timeoutMs = 180000;
		return option;
	}

	public static LocationHelper getInstance() {
		if (instance != null) {
			return instance;
		}
		// appContext must be set before construction, because the constructor returns early while
		// it is null.
		appContext = AppConfig.getInstance();
		synchronized (LocationHelper.class) {
			if (instance == null)
				instance = new LocationHelper();
		}
		return instance;
	}

	public final void requestLocation(ItemHolder callback)
	{
		if ((this.config == null) || (this.locationClient == null)) {
			return;
		}
		// Example: with lastLocationTime 100000 and cacheTimeMs 15000, a request at 110000 gets a
		// copy of lastLocation, while one at 115000 or later asks the client.
		if (lastLocationTime + this.config.cacheTimeMs > System.currentTimeMillis()) {
			LocationInfo loc = new LocationInfo(lastLocation);
			LocationHelper2.setLocation(callback.item, loc);
			return;
		}
		LocationHelper self = this;
		BDLocationListener listener = new BDLocationListener() {
			@Override
			public final void onReceiveLocation(BDLocation bdLocation) {
				if (null == locationClient) {
					return;
				}
				LocationInfo location = null;
				if (bdLocation != null) {
					location = new LocationInfo();
					boolean hasLocation = false;
					int errCode = bdLocation.getLocType();
					// Three codes count as a fix and fill the address and coordinates, with
					// locType 3, 1 or 2; code 62 gives 0 and any other code -1, both without
					// coordinates.
					if ((errCode == 65) || (errCode == 66)) {
						hasLocation = true;
						location.locType = 3;
					} else if (errCode == 61) {
						hasLocation = true;
						location.locType = 1;
					} else if (errCode == 161) {
						hasLocation = true;
						location.locType = 2;
					} else if (errCode == 62) {
						location.locType = 0;
					} else {
						location.locType = -1;
					}
					if (hasLocation) {
						location.address = bdLocation.getAddrStr();
						location.city = bdLocation.getCity();
						location.country = bdLocation.getCountry();
						location.description = bdLocation.getLocationDescribe();
						location.latitude = bdLocation.getLatitude();
						location.longitude = bdLocation.getLongitude();
						location.province = bdLocation.getProvince();
					}
				}
				// Stored even when the fix failed, unless no location arrived; it then serves later
				// cached requests.
				if (location != null) {
					lastLocation = new LocationInfo(location);
					lastLocationTime = System.currentTimeMillis();
				}
				// The item receives null when Baidu delivered no location at all.
				LocationHelper2.setLocation(callback.item, location);
				// Stopping the client and unregistering this listener ends the request, so the
				// next call starts afresh.
				self.locationClient.stop();
				self.locationClient.unRegisterLocationListener(this);
			}
		};
		this.locationClient.registerLocationListener(listener);
		this.locationClient.start();
	}

}
