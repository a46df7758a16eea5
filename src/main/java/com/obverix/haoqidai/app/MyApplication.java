/*
 * Initializes process-wide services once at startup. It sets the static instance first, then picks
 * a server type from manifest metadata and installs a crash handler. After that it builds the
 * image loader configuration, a general worker pool, and a DeviceInfo record. Finally it
 * configures the module registry, may start one module download, and registers gesture lifecycle
 * callbacks when a gesture password was already set. Other code reaches this state through
 * getInstance() and the public fields. exitApp() uses the activities list and currentActivity to
 * end the app.
 */
package com.obverix.haoqidai.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obverix.haoqidai.doman.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import o.AppContextHolder;
import o.AppState;
import o.Bootstrap;
import o.CrashHandler;
import o.CryptoUtil;
import o.DisplayImageOptions;
import o.ExecutorFactory;
import o.FingerLifecycleCallbacks;
import o.GestureManager;
import o.ImageKeyGenerator$1;
import o.ImageLoader;
import o.ImageLoaderConfiguration;
import o.ImageLog;
import o.KeyedMemoryCache;
import o.LogUtil2;
import o.LruMemoryCache;
import o.ModuleDownloadTask;
import o.ModuleRegistry;
import o.ModuleUpdater;
import o.ProcessingOrder;
import o.ServerConfig;
import o.PrefUtil;
import o.ContextImageDownloader;
import o.BaseImageDownloader;
import o.CustomFileNameGenerator;
import o.HashFileNameGenerator;
import o.BaseImageDecoder;
import o.\u0254;

public class MyApplication extends Application {
    public static String logTag = "MyApplication";
    /**
     * Assigned at the start of onCreate, so getInstance() returns null before the application is
     * created.
     */
    private static MyApplication instance = null;

    /**
     * Passed to AppState.recordExit when exitApp runs.
     */
    public Activity currentActivity = null;
    public DeviceInfo deviceInfo = null;
    /**
     * Holds exactly one of "sit", "st" or "prd" after onCreate.
     */
    public String serverType = null;
    public boolean initialized = false;

    /**
     * Created empty in onCreate. exitApp finishes every activity in this list.
     */
    public ArrayList<Activity> activities;// 存放每一个activity,便于退出应用
    public static MyApplication getInstance() {
        return instance;
    }

    public ThreadPoolExecutor threadPool;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // This local shadows the field. A NameNotFoundException leaves it null, and null ends up
        // as "prd".
        String serverType = null;
        try {
            serverType = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("serverType");
        } catch (PackageManager.NameNotFoundException e1) {
        }

        // Any value other than "sit" or "st" maps to "prd". For example, "uat" gives "prd".
        if ("sit".equals(serverType)) {
            this.serverType = "sit";
        } else if ("st".equals(serverType)) {
            this.serverType = "st";
        } else {
            this.serverType = "prd";
        }

        LogUtil2.init(this);
        // 崩溃
        CrashHandler crashHandler;
        // An existing CrashHandler.instance is reused. The previous default handler is stored in
        // defaultHandler before this one replaces it.
        if (CrashHandler.instance == null) {
            crashHandler = new CrashHandler();
        } else {
            crashHandler = CrashHandler.instance;
        }
        crashHandler.context = this;
        crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        AppContextHolder.instance = new AppContextHolder(this);
        activities = new ArrayList<>();


        //init image loader
        int processorCount = Runtime.getRuntime().availableProcessors();
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // One thread more than the core count, clamped to 1..10. With 4 cores this gives 5. With
        // 12 cores it gives 13, which is capped to 10.
        int poolSize = processorCount + 1;
        if (configBuilder.taskExecutor != null || configBuilder.taskExecutorForCachedImages != null) {
            ImageLog.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        // 线程池大小限制在 1 到 10 之间
        if (poolSize <= 0) {
            configBuilder.threadPoolSize = 1;
        } else if (poolSize > 10) {
            configBuilder.threadPoolSize = 10;
        } else {
            configBuilder.threadPoolSize = poolSize;
        }
        // Because this is true, the memory cache is wrapped in a KeyedMemoryCache further down.
        configBuilder.denyCacheImageMultipleSizesInMemory = true;
        CustomFileNameGenerator fileNameGenerator = new CustomFileNameGenerator();
        if (configBuilder.diskCache != null) {
            ImageLog.w("diskCache() and diskCacheFileNameGenerator() calls overlap each other");
        }
        // Since this is set before the diskCache step, the HashFileNameGenerator fallback there is
        // skipped.
        configBuilder.diskCacheFileNameGenerator = fileNameGenerator;
        configBuilder.imageDownloader = new ContextImageDownloader(getApplicationContext());
        int processingOrder = ProcessingOrder.LIFO;
        if (configBuilder.taskExecutor != null || configBuilder.taskExecutorForCachedImages != null) {
            ImageLog.w("threadPoolSize(), threadPriority() and tasksProcessingOrder() calls can overlap taskExecutor() and taskExecutorForCachedImages() calls.");
        }
        configBuilder.tasksProcessingOrder = processingOrder;
        // 未指定的配置项使用默认实现
        if (configBuilder.taskExecutor == null) {
            configBuilder.taskExecutor = ExecutorFactory.createExecutor(configBuilder.threadPriority, configBuilder.threadPoolSize, configBuilder.tasksProcessingOrder);
        } else {
            configBuilder.customExecutor = true;
        }
        if (configBuilder.taskExecutorForCachedImages == null) {
            configBuilder.taskExecutorForCachedImages = ExecutorFactory.createExecutor(configBuilder.threadPriority, configBuilder.threadPoolSize, configBuilder.tasksProcessingOrder);
        } else {
            configBuilder.customExecutorForCachedImages = true;
        }
        if (configBuilder.diskCache == null) {
            if (configBuilder.diskCacheFileNameGenerator == null) {
                configBuilder.diskCacheFileNameGenerator = new HashFileNameGenerator();
            }
            configBuilder.diskCache = ExecutorFactory.createDiskCache(configBuilder.context, configBuilder.diskCacheFileNameGenerator, configBuilder.diskCacheSize, configBuilder.diskCacheFileCount);
        }
        if (configBuilder.memoryCache == null) {
            int memoryCacheSize = configBuilder.memoryCacheSize;
            // A size of 0 means one eighth of the maximum heap. A 256 MB heap gives a 32 MB cache.
            if (memoryCacheSize == 0) {
                memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8L);
            }
            configBuilder.memoryCache = new LruMemoryCache(memoryCacheSize);
        }
        if (configBuilder.denyCacheImageMultipleSizesInMemory) {
            configBuilder.memoryCache = new KeyedMemoryCache(configBuilder.memoryCache, new ImageKeyGenerator$1());
        }
        if (configBuilder.imageDownloader == null) {
            Context context = configBuilder.context;
            configBuilder.imageDownloader = new BaseImageDownloader(context);
        }
        if (configBuilder.decoder == null) {
            boolean writeLogs = configBuilder.writeLogs;
            configBuilder.decoder = new BaseImageDecoder(writeLogs);
        }
        if (configBuilder.defaultDisplayImageOptions == null) {
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            configBuilder.defaultDisplayImageOptions = new DisplayImageOptions(optionsBuilder, (byte) 0);
        }
        ImageLoaderConfiguration config = new ImageLoaderConfiguration(configBuilder, (byte) 0);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        //-----------

        threadPool = new ThreadPoolExecutor(processorCount+1,processorCount*2+1,1L,TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), new ThreadFactory() {
            // Numbers the threads from 1, so the first one is named "HQD WORK Thread #1".
            private final AtomicInteger counter = new AtomicInteger(1);
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "HQD WORK Thread #"+counter.getAndIncrement());
            }
        });

        this.deviceInfo = new DeviceInfo();
        deviceInfo.setChannelType("ANDROIDAPP");
        DeviceInfo info = deviceInfo;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Stays empty unless READ_PHONE_STATE is granted. An empty device id falls back to
        // ANDROID_ID, and a null result becomes "".
        String imei = "";
        if (getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            imei = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (TextUtils.isEmpty(imei)) {
                imei = "";
            }
        }
        info.setIMEI(imei);
        // Null without the permission. A null or empty subscriber id is replaced by a fixed
        // default string before it is stored.
        String subscriberId = getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", getPackageName()) == PackageManager.PERMISSION_GRANTED
                ? ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId() : null;
        deviceInfo.setISMI(subscriberId == null || subscriberId.equals("") ? "0123456789" : subscriberId);
        deviceInfo.setDeviceModel(Build.MODEL);
        deviceInfo.setManufacturer(Build.MANUFACTURER);
        deviceInfo.setScreenHeight(getResources().getDisplayMetrics().heightPixels);
        deviceInfo.setScreenWidth(getResources().getDisplayMetrics().widthPixels);
        deviceInfo.setSoftVersion(CryptoUtil.getSoftVersion((ContextWrapper) this));
        deviceInfo.setSystemVersion(Build.VERSION.RELEASE);
        deviceInfo.setPackageName(CryptoUtil.getAppName(this));
        deviceInfo.setPlatform("android");
        deviceInfo.setAppName(CryptoUtil.getAppName(this));
        deviceInfo.setIpAddress(CryptoUtil.getIpAddress());
        deviceInfo.setMacAddress(CryptoUtil.getMacAddress(this));
        deviceInfo.setPublicChannel(CryptoUtil.getPublicChannel((ContextWrapper) this));
        // 通过反射调用模拟器检测，原样抛出其异常
        String isEmulator;
        try {
            Object[] args = new Object[2];
            args[1] = 1;
            args[0] = this;
            isEmulator = ((Integer) \u0254.ReflectionHelper.loadClass("o.\u0254").getMethod("\u02ca", Context.class, int.class)
                    .invoke(null, args)).intValue() == 0 ? "0" : "1";
        } catch (Throwable e) {
            throw rethrow(e.getCause());
        }
        deviceInfo.setIsEmulator(isEmulator);

        // Runs before the module registry is configured.
        Bootstrap.init();
        // 初始化模块关键参数
        ModuleRegistry registry = ModuleRegistry.getInstance();
        String appKey = ServerConfig.appKey;
        registry.context = this;
        // Module files go under the cache directory, in "<cacheDir>/modules".
        registry.modulePath = new StringBuilder(String.valueOf(getCacheDir().getPath())).append("/modules").toString();
        registry.publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCydNfhS4uFOvmjOiFZ7Y9OGtvVVitdl1gr7PCTmBnJJxXRAkZae85ZCcKqKoALyD1CmeMRmI5UmWu+xLIG9TVkAjHXdi7qiKs0nvLfW0i7ZdtfNLgmxO7KuFrCU+iHNeNjWpRA7lE6WWq1wzLbLbUtuwA6tHFfJH7mX0y+6ukrkwIDAQAB";
        registry.appKey = appKey;
        registry.appId = "YOUR_APP_ID";
        // Built only after appKey and appId are assigned, because it reads them from the registry.
        registry.updater = new ModuleUpdater(registry.appKey, registry.appId);

        // 启动模块更新程序
        ModuleUpdater updater = ModuleRegistry.getInstance().updater;
        // The check runs once without the lock and again under the updater's monitor, so at most
        // one download task is created. Without an available active network, no task starts during
        // this launch.
        if (updater.downloadTask == null) {
            NetworkInfo activeNetworkInfo = updater.connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                synchronized (updater) {
                    if (updater.downloadTask == null) {
                        updater.downloadTask = new ModuleDownloadTask(updater.appKey, updater.appId);
                        updater.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                    }
                }
            }
        }
        // 已设置手势密码时监听Activity生命周期
        GestureManager gestureManager = GestureManager.getInstance();
        // The flag is read once at startup, so a gesture set later in the session registers no
        // callbacks until the next launch.
        if ((Boolean) PrefUtil.get((ContextWrapper) gestureManager.app, "isFingerSetting", (Serializable) Boolean.valueOf(false))) {
            gestureManager.app.registerActivityLifecycleCallbacks(new FingerLifecycleCallbacks());
        }
    }

    /**
     * The finally block always kills the process and calls System.exit, even after the catch
     * returns.
     */
    public final void exitApp(){
        if (AppState.instance == null) {
            AppState.instance = new AppState();
        }
        AppState.instance.recordExit(currentActivity);
        // 结束应用所有Activity
        try{
            for(Activity activity : activities)
                activity.finish();
        }catch (Exception e){
            e.printStackTrace();
            return;
        }finally {
            //结束应用的进程
            int pid = android.os.Process.myPid();
            if(pid != 0) android.os.Process.killProcess(pid);
            System.exit(0);
        }
    }

    /**
     * The cast to T is erased, so any Throwable, including a checked one, is thrown unchanged
     * without being declared. The RuntimeException return type lets callers write "throw
     * rethrow(...)" so the compiler treats that path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
