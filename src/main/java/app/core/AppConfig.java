/*
 * Runs at process start to set up app-wide services and to expose them through a static instance,
 * which getInstance returns only after onCreate has stored it. onCreate reads the server
 * environment from manifest meta-data and points ClickTracker's uploader at the matching URL, and
 * a saved test-server setting can then override that URL. It chains a crash handler, sets up the
 * shared ImageLoader and a worker pool, and fills a DeviceInfo with device and app identifiers
 * before starting StatTracker. exitApp uses the activities list created here to finish every
 * activity before ending the process.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obverix.haoqidai.doman.DeviceInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 配置app内公共方法或变量,例如获取当前Activity实例等
 */
public class AppConfig extends Application {

	/** app内公共Application实例 */
	private static AppConfig instance = null;
	/** 当前Activity */
	public AppActivity currentActivity = null;
	/** 当前设备信息 */
	public DeviceInfo deviceInfo = null;
	/** 服务器类型，配置值是sit或者st的，使用相应的上传数据的接口 */
	public String serverType = null;
	/** 手势密码: 由图案生成AES密钥时加的前缀 */
	public String keyPrefix = "hqd_gesture_";
	/** 手势密码: 没有锁状态时使用的盐 */
	public String defaultSalt = "hqd_gesture_salt";
	/** 手势密码验证或设置通过后的AES密钥(keyPrefix加图案), CookieSession用它加密保存会话 */
	public String encryptKey = null;

	private boolean initialized = false;

	public static AppConfig getInstance() {
		return instance;
	}

	/**
	 * 获取服务器类型,返回值可能为null、sit、st或者prd;
	 * 返回值为prd则使用正式接口URL,为sit或st则使用测试环境的URL
	 * 
	 * @return 服务器类型
	 */
	public final String getServerType() {
		// Once onCreate has set it, it is sit, st or prd, because any other or missing meta-data
		// value falls through to prd.
		return serverType;
	}
	
	/**
	 * 获取设备实例
	 * @return DeviceInfo
	 */
	public final DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//初始化全局变量,这里的变量在整个app中都会保留
		instance = this;
		// type stays null when the package lookup fails, which makes the else branch below choose
		// prd.
		String type = null;
		try {
			PackageManager pm = getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			type = bundle.getString("serverType");
		} catch (NameNotFoundException e) {}
		if ("sit".equals(type)) {
			// sit环境的地址
			serverType = "sit";
			if (ClickTracker.instance == null) {
				ClickTracker.instance = new ClickTracker();
			}
			ClickTracker.instance.uploader.url = "http://203.0.113.71:3088/beacon-web/ping/1.0.0";
		} else if ("st".equals(type)) {
			// st环境的地址
			serverType = "st";
			if (ClickTracker.instance == null) {
				ClickTracker.instance = new ClickTracker();
			}
			ClickTracker.instance.uploader.url = "http://203.0.113.81:4089/beacon-web/ping/1.0.0";
		} else {
			serverType = "prd";
			if (ClickTracker.instance == null) {
				ClickTracker.instance = new ClickTracker();
			}
			ClickTracker.instance.uploader.url = "https://p.lender.example/ping/0.0.1";
		}

		// 测试服务器 (ServerTypeSettingActivity): 点击统计也发往它
		SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		// The saved test-server address replaces whichever environment URL was chosen above, and
		// the path is appended to it directly, so api_url must end with a slash.
		if (settings.getBoolean("isTestServer", false)) {
			ClickTracker.instance.uploader.url = settings.getString("api_url", "") + "beacon-web/ping/1.0.0";
		}
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		if (ReportManager.instance == null) {
			ReportManager.instance = new ReportManager();
		}
		ReportManager.instance.appType = "2APP";
		LogUtil2.init(this);
		CrashHandler catchHandler = new CrashHandler();
		catchHandler.context = this;
		// The previous default handler is read before the replacement, because afterwards
		// getDefaultUncaughtExceptionHandler would return catchHandler itself.
		catchHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(catchHandler);
		UpdateManager.instance = new UpdateManager(this);
		activities = new ArrayList<Activity>();
		
		initImageLoader();
		
		@SuppressWarnings("unused")
		AppConfig app = this;
		final int processorCount = Runtime.getRuntime().availableProcessors();
		// The core size is processors plus one and the maximum is twice the processors plus one,
		// so 4 processors give 5 core and 9 maximum threads. Threads beyond the core start only
		// once the 128-slot queue is full, and idle ones above the core end after one second. A
		// task that arrives when both are full is rejected by the default policy with
		// RejectedExecutionException.
		executor = new ThreadPoolExecutor(processorCount + 1,
				(processorCount << 1) + 1, 1L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(128),
				new ThreadFactory() {
					private final AtomicInteger counter = new AtomicInteger(1);

					@Override
					public final Thread newThread(Runnable r) {
						return new Thread(r, "HQD WORK Thread #"
								+ counter.getAndIncrement());
					}
				});
		deviceInfo = new DeviceInfo();
		deviceInfo.setChannelType("ANDROIDAPP");
		// 获取参数
		String imei = "";
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without READ_PHONE_STATE the device id is never read and IMEI is stored as the empty
		// string.
		if (this.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, this.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			imei = tm.getDeviceId();
			if (TextUtils.isEmpty(imei)) {
				// An empty device id falls back to the Android ID, and if that is also empty an
				// empty string is stored.
				imei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			if (TextUtils.isEmpty(imei)) {
				imei = "";
			}
		}
		deviceInfo.setIMEI(imei);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		// A SecurityException leaves imsi null, and the check below then replaces it with a fixed
		// string, so DeviceInfo never receives a null or empty IMSI.
		try {
			imsi = telephonyManager.getSubscriberId();
		} catch (SecurityException e) {}
		if (imsi == null || imsi.equals("")) {
			imsi = "0123456789";
		}
		deviceInfo.setIMSI(imsi);
		deviceInfo.setDeviceModel(Build.MODEL);
		deviceInfo.setManufacturer(Build.MANUFACTURER);
		// 高
		deviceInfo.setScreenHeight(getResources().getDisplayMetrics().heightPixels);
		// 宽
		deviceInfo.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
		deviceInfo.setSoftVersion(CryptoUtil.getVersionName(this));
		deviceInfo.setSystemVersion(Build.VERSION.RELEASE);
		deviceInfo.setPackageName(CryptoUtil.getPackageName(this));
		deviceInfo.setPlatform("android");
		deviceInfo.setAppName(CryptoUtil.getPackageName(this));
		deviceInfo.setIpAddress(CryptoUtil.getLocalIpAddress());
		deviceInfo.setMacAddress(CryptoUtil.getWifiMacAddress(this));
		deviceInfo.setPublicChannel(CryptoUtil.getChannelName(this));
		String isEmulator;
		try {
			// The reflected static method takes a Context and an int, and a result of 0 maps to
			// "0" while any other value maps to "1".
			Object[] args = new Object[2];
			args[1] = 1;
			args[0] = this;
			// 通过反射调用模拟器检测方法
			isEmulator = ((Integer) o.\u1fd9.ClassFinder.find("o.\u1fd9")
					.getMethod("\u02ca", Context.class, int.class)
					.invoke(null, args)).intValue() == 0 ? "0" : "1";
		} catch (Throwable e) {
			// 原样抛出反射调用中的异常
			throw AppConfig.<RuntimeException>rethrow(e.getCause());
		}
		deviceInfo.setIsEmulator(isEmulator);

		StatTracker.initStatService();
		// 触屏应用锁打开和注册观察者
		CookieSession cs = CookieSession.getInstance();
		if ((Boolean) PreferenceHelper.get(cs.context, "isFingerSetting", false)) {
			cs.context
					.registerActivityLifecycleCallbacks(new ForegroundMonitor());
		}
	}

	/** 线程池 */
	public ThreadPoolExecutor executor;

	public ArrayList<Activity> activities;

	/** 应用退出 */
	public final void exitApp() {
		// Created on demand so that click data for currentActivity can be recorded and uploaded
		// before the process ends.
		if (ClickTracker.instance == null) {
			ClickTracker.instance = new ClickTracker();
		}
		ClickTracker.instance.recordAndUpload(currentActivity);
		// Exceptions while finishing activities are only printed, and the finally block still
		// kills the process and exits.
		try {
			for (Activity act : activities) {
				act.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			int pid = android.os.Process.myPid();
			if (pid != 0) {
				android.os.Process.killProcess(pid);
			}
			System.exit(0);
		}
	}

	/**
	 * Fills the image loader builder setting by setting, then initialises the shared ImageLoader
	 * with it.
	 */
	private void initImageLoader() {
		final ImageLoaderConfiguration.Builder cb = new ImageLoaderConfiguration.Builder(
				getApplicationContext());

		final int realThreadsQuantity = Runtime.getRuntime()
				.availableProcessors() + 1;
		// The builder clamps the priority to MIN_PRIORITY..MAX_PRIORITY. With 4 processors it is 5,
		// and with 10 or more it stays at MAX_PRIORITY.
		cb.threadPriority(realThreadsQuantity);
		// Keeps one size of each image in the memory cache.
		cb.denyCacheImageMultipleSizesInMemory();
		cb.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		cb.imageDownloader(new TrustingHttpConnector(getApplicationContext()));
		cb.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The LRU memory cache gets one eighth of the maximum heap, e.g. 32 MB when the heap limit
		// is 256 MB.
		cb.memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8)));

		ImageLoader.getInstance().init(cb.build());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
