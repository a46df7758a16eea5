// Stand-in for the Baidu location SDK (LocationClient): gets the fix from Android's LocationManager and delivers it on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() asks the providers the location mode allows (GPS and network, or network only) for a
 * fresh fix. The first fix is delivered as 61 (GPS) or 161 (network); when none comes within the
 * option's time out, or no provider can be used, the newest last known position is delivered as
 * 65, and without one a 62 (no fix). With a scan span below 1000 ms one fix is delivered per
 * start; otherwise fixes keep coming every scan span until stop(). Address fields are filled from
 * Android's Geocoder when the option asks for them (they stay null when it has no answer).
 * Coordinates are given in the option's coordinate type (wgs84, gcj02 or bd09ll).
 */
public class LocationClient {
	private final Context context;
	private final LocationClientOption option;
	private final LocationManager manager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private boolean started = false;
	private boolean gotFix = false;
	/** Raised by stop(), so fixes still on their way from an earlier start are dropped. */
	private volatile int session = 0;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (started && !gotFix) {
				deliverFallback();
			}
		}
	};

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (!started) {
				return;
			}
			gotFix = true;
			mainHandler.removeCallbacks(timeout);
			int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			deliver(location, type);
			if (option.scanSpan < 1000) {
				finishRequest();
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context, LocationClientOption option) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.option = option != null ? option : new LocationClientOption();
		this.manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (started) {
					return;
				}
				started = true;
				gotFix = false;
				requestFix();
			}
		});
	}

	public void stop() {
		session++;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				finishRequest();
			}
		});
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	private List<String> allowedProviders() {
		List<String> providers = new ArrayList<String>();
		if (option.locationMode == LocationClientOption.LocationMode.Hight_Accuracy) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		providers.add(LocationManager.NETWORK_PROVIDER);
		return providers;
	}

	private void requestFix() {
		boolean requested = false;
		if (manager != null) {
			for (String provider : allowedProviders()) {
				try {
					if (manager.isProviderEnabled(provider)) {
						manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, updates,
								Looper.getMainLooper());
						requested = true;
					}
				} catch (SecurityException e) {
					// no location permission
				} catch (IllegalArgumentException e) {
					// provider not on this device
				}
			}
		}
		if (!requested) {
			deliverFallback();
			return;
		}
		mainHandler.postDelayed(timeout, option.timeOut > 0 ? option.timeOut : 12000);
	}

	private void finishRequest() {
		started = false;
		mainHandler.removeCallbacks(timeout);
		if (manager != null) {
			try {
				manager.removeUpdates(updates);
			} catch (SecurityException e) {
				// nothing was requested
			}
		}
	}

	private void deliverFallback() {
		Location newest = null;
		if (manager != null) {
			for (String provider : allowedProviders()) {
				try {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (newest == null || last.getTime() > newest.getTime())) {
						newest = last;
					}
				} catch (SecurityException e) {
					// no location permission
				} catch (IllegalArgumentException e) {
					// provider not on this device
				}
			}
		}
		if (newest != null) {
			deliver(newest, BDLocation.TypeCacheLocation);
		} else {
			publish(new BDLocation(), session);
		}
		if (option.scanSpan < 1000) {
			finishRequest();
		}
	}

	private void deliver(final Location fix, int type) {
		final BDLocation result = new BDLocation();
		result.locType = type;
		double[] coords = Coordinates.convert(fix.getLatitude(), fix.getLongitude(), option.coorType);
		result.latitude = coords[0];
		result.longitude = coords[1];
		result.coorType = option.coorType;
		final int current = session;
		if ((option.needAddress || option.needLocationDescribe) && Geocoder.isPresent()) {
			// Geocoder may block on the network, so it runs off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					fillAddress(result, fix);
					publish(result, current);
				}
			}, "LocationClient-geocoder").start();
		} else {
			publish(result, current);
		}
	}

	private void fillAddress(BDLocation result, Location fix) {
		try {
			List<Address> found = new Geocoder(context, Locale.getDefault())
					.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return;
			}
			Address a = found.get(0);
			if (option.needAddress) {
				StringBuilder line = new StringBuilder();
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					if (a.getAddressLine(i) != null) {
						line.append(a.getAddressLine(i));
					}
				}
				result.addrStr = line.length() > 0 ? line.toString() : null;
				result.country = a.getCountryName();
				result.province = a.getAdminArea();
				result.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
			}
			if (option.needLocationDescribe) {
				result.locationDescribe = a.getFeatureName();
			}
		} catch (Exception e) {
			// no address for this fix
		}
	}

	private void publish(final BDLocation result, final int forSession) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (forSession != session) {
					return;
				}
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(result);
				}
			}
		});
	}

	/** WGS-84 (GPS) to the GCJ-02 and BD-09 systems used for maps of mainland China. */
	static final class Coordinates {
		private static final double A = 6378245.0;
		private static final double EE = 0.00669342162296594323;
		private static final double X_PI = Math.PI * 3000.0 / 180.0;

		static double[] convert(double lat, double lon, String coorType) {
			if (coorType == null || "wgs84".equalsIgnoreCase(coorType)) {
				return new double[] {lat, lon};
			}
			double[] gcj = toGcj02(lat, lon);
			if ("bd09ll".equalsIgnoreCase(coorType)) {
				double x = gcj[1];
				double y = gcj[0];
				double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
				double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
				return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
			}
			return gcj;
		}

		private static double[] toGcj02(double lat, double lon) {
			// outside mainland China the systems coincide
			if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
				return new double[] {lat, lon};
			}
			double dLat = transformLat(lon - 105.0, lat - 35.0);
			double dLon = transformLon(lon - 105.0, lat - 35.0);
			double radLat = lat / 180.0 * Math.PI;
			double magic = Math.sin(radLat);
			magic = 1 - EE * magic * magic;
			double sqrtMagic = Math.sqrt(magic);
			dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
			dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
			return new double[] {lat + dLat, lon + dLon};
		}

		private static double transformLat(double x, double y) {
			double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
			ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
			ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
			ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
			return ret;
		}

		private static double transformLon(double x, double y) {
			double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
			ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
			ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
			ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
			return ret;
		}
	}
}
