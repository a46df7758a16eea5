// Stand-in for the device-fingerprint SDK entry DeviceManager: collects this device's info into the SDK's DeviceInfo and hands it out as the "blackBox" string (Base64 of its JSON); no fingerprint server is contacted.
package cn.lorreren.android.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.lorreren.android.sdk.entity.DeviceInfo;
import cn.lorreren.android.sdk.entity.FmUdidManager;
import cn.lorreren.android.sdk.support.EmulatorDetector;
import cn.lorreren.android.sdk.support.Logger;

/**
 * initWithOptions collects the device's fields once (option "skipGps" other than 0 leaves out the
 * cell location) and listens to the battery broadcast until finishDeviceInfo. getDeviceInfo
 * refreshes the time fields and returns the blackBox; before the first init it throws.
 */
public final class DeviceManager {
	private static final String TAG = "DeviceManager";

	/** Battery broadcast receiver, registered by initWithOptions and removed by finishDeviceInfo. */
	public static BroadcastReceiver batteryReceiver;

	private static Context appContext;
	private static DeviceInfo deviceInfo;
	private static long initTime;

	private DeviceManager() {
	}

	public static synchronized void initWithOptions(Context context, Map<String, Object> options) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		appContext = app;
		initTime = System.currentTimeMillis();
		boolean skipGps = false;
		if (options != null && options.get("skipGps") != null) {
			Object v = options.get("skipGps");
			skipGps = v instanceof Number ? ((Number) v).intValue() != 0 : !"0".equals(String.valueOf(v))
					&& !"false".equalsIgnoreCase(String.valueOf(v));
		}
		FmUdidManager.loadOrCreateUdid(app);
		deviceInfo = collect(app, skipGps);
		deviceInfo.setInitTime(initTime);

		if (batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					updateBattery(intent);
				}
			};
			// The battery broadcast is sticky: the current state arrives at once.
			Intent current = app.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (current != null) {
				updateBattery(current);
			}
		}
		Logger.logDebug(TAG, "device info collected");
	}

	public static synchronized void finishDeviceInfo() {
		if (batteryReceiver != null && appContext != null) {
			try {
				appContext.unregisterReceiver(batteryReceiver);
			} catch (IllegalArgumentException e) {
				// already unregistered
			}
		}
		batteryReceiver = null;
	}

	public static synchronized String getDeviceInfo() {
		if (deviceInfo == null) {
			throw new IllegalStateException("DeviceManager.initWithOptions has not been called");
		}
		long now = System.currentTimeMillis();
		long up = SystemClock.elapsedRealtime();
		deviceInfo.setUpTime(up);
		deviceInfo.setBootTime(now - up);
		deviceInfo.setActiveTime(now - initTime);
		String udid = appContext.getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE).getString("fmUdid", "");
		deviceInfo.setUdid(udid);
		return Base64.encodeToString(deviceInfo.toJson().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	private static synchronized void updateBattery(Intent intent) {
		if (deviceInfo == null) {
			return;
		}
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		if (level >= 0 && scale > 0) {
			deviceInfo.setBatteryLevel(level * 100 / scale);
		}
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		deviceInfo.setBatteryStatus(status + "," + plugged);
	}

	private static DeviceInfo collect(Context context, boolean skipGps) {
		DeviceInfo info = new DeviceInfo();
		info.setSdkVersion(Build.VERSION.SDK_INT);
		info.setDisplay(Build.DISPLAY);
		info.setModel(Build.MODEL);
		info.setProduct(Build.PRODUCT);
		info.setBrand(Build.BRAND);
		info.setHardware(Build.HARDWARE);
		info.setHost(Build.HOST);
		info.setTags(Build.TAGS);
		info.setDeviceName(Build.DEVICE);
		info.setCpuType(Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
		info.setDeviceId(orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));

		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			info.setPhoneType(tm.getPhoneType());
			info.setCarrier(read(new Callable<String>() { public String call() { return tm.getNetworkOperatorName(); } }));
			info.setCountryIso(read(new Callable<String>() { public String call() { return tm.getNetworkCountryIso(); } }));
			info.setSimOperator(read(new Callable<String>() { public String call() { return tm.getSimOperator(); } }));
			info.setSimSerial(read(new Callable<String>() { public String call() { return tm.getSimSerialNumber(); } }));
			info.setSubscriberId(read(new Callable<String>() { public String call() { return tm.getSubscriberId(); } }));
			info.setPhoneNumber(read(new Callable<String>() { public String call() { return tm.getLine1Number(); } }));
			info.setImei(read(new Callable<String>() { public String call() { return tm.getDeviceId(); } }));
			info.setFirmVersion(read(new Callable<String>() { public String call() { return tm.getDeviceSoftwareVersion(); } }));
			info.setVoiceMail(read(new Callable<String>() { public String call() { return tm.getVoiceMailNumber(); } }));
			if (!skipGps) {
				info.setCellLocation(read(new Callable<String>() {
					public String call() {
						CellLocation cell = tm.getCellLocation();
						return cell != null ? cell.toString() : "";
					}
				}));
			}
		}

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		info.setScreenRes(dm.widthPixels + "*" + dm.heightPixels);
		info.setDeviceConfig(context.getResources().getConfiguration().toString());
		try {
			StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
			info.setTotalStorage(String.valueOf(fs.getTotalBytes()));
		} catch (RuntimeException e) {
			info.setTotalStorage("");
		}

		String[] cpu = readCpuInfo();
		info.setCpuHardware(cpu[0]);
		info.setCpuSerial(cpu[1]);
		info.setCpuSpeed(readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));

		final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			try {
				WifiInfo wi = wifi.getConnectionInfo();
				if (wi != null) {
					info.setWifiMac(orEmpty(wi.getMacAddress()));
					info.setWifiIp(ipString(wi.getIpAddress()));
				}
				DhcpInfo dhcp = wifi.getDhcpInfo();
				if (dhcp != null) {
					info.setGateway(dhcp.gateway);
				}
			} catch (SecurityException e) {
				// no wifi state permission
			}
		}
		info.setBlueMac(read(new Callable<String>() {
			public String call() {
				BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
				return bt != null ? bt.getAddress() : "";
			}
		}));

		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sm != null) {
			StringBuilder sensors = new StringBuilder();
			for (Sensor s : sm.getSensorList(Sensor.TYPE_ALL)) {
				if (sensors.length() > 0) {
					sensors.append(',');
				}
				sensors.append(s.getName());
			}
			info.setSensorList(sensors.toString());
		}

		info.setMusicHash(musicHash());
		info.setIsFileExist(EmulatorDetector.getFile());
		if (new File("/system/build.prop").canRead()) {
			Map props = EmulatorDetector.getBuildProperties();
			info.setRoDevice(orEmpty((String) props.get("ro.product.device")));
			info.setRoModel(orEmpty((String) props.get("ro.product.model")));
			info.setRoName(orEmpty((String) props.get("ro.product.name")));
		}
		return info;
	}

	/** A value the platform may refuse (missing permission) or not have. */
	private static String read(Callable<String> source) {
		try {
			return orEmpty(source.call());
		} catch (Exception e) {
			return "";
		}
	}

	private static String orEmpty(String s) {
		return s != null ? s : "";
	}

	private static String ipString(int ip) {
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** The "Hardware" and "Serial" lines of /proc/cpuinfo. */
	private static String[] readCpuInfo() {
		String[] result = {"", ""};
		File f = new File("/proc/cpuinfo");
		if (!f.canRead()) {
			return result;
		}
		try (BufferedReader r = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = r.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String key = line.substring(0, colon).trim();
				if (key.equals("Hardware")) {
					result[0] = line.substring(colon + 1).trim();
				} else if (key.equals("Serial")) {
					result[1] = line.substring(colon + 1).trim();
				}
			}
		} catch (Exception e) {
			// unreadable
		}
		return result;
	}

	private static String readFirstLine(String path) {
		File f = new File(path);
		if (!f.canRead()) {
			return "";
		}
		try (BufferedReader r = new BufferedReader(new FileReader(f))) {
			String line = r.readLine();
			return line != null ? line.trim() : "";
		} catch (Exception e) {
			return "";
		}
	}

	/** MD5 of the sorted file names in the public music folder, "" when it cannot be listed. */
	private static String musicHash() {
		try {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
			String[] names = dir != null ? dir.list() : null;
			if (names == null) {
				return "";
			}
			Arrays.sort(names);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			for (String name : names) {
				md5.update(name.getBytes(StandardCharsets.UTF_8));
				md5.update((byte) '\n');
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
