package app.core;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import com.nostra13.universalimageloader.core.assist.ImageSize;

import org.json.JSONObject;

/**
 * 缓存管理类
 */
public final class CacheHelper {

    public ReportCallback reporter;
    public static CacheHelper instance = null;
    boolean background;
    boolean previousBackground;
    public CacheHelper.ProcessMonitorThread monitor;


    /**
     * 获取缓存目录
     *
     * @param context        上下文引用
     * @param preferExternal 是否优先使用外部存储
     * @return 缓存目录
     */
    public static File getCacheDir(Context context, boolean preferExternal) {
        // The lookup order is external cache (only if preferred, mounted and write permission is
        // granted), then context.getCacheDir(), then a fixed path. The result is never null.
        File appCacheDir = null;
        String externalStorageState;
        try {
            // A NullPointerException here is treated as storage not mounted.
            externalStorageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            externalStorageState = "";
        }
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState)
                && (context.checkCallingOrSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // This gives "/data/data/<package>/cache/". The directory is not created here.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            Logger.warn("Can't define system cache directory! '%s' will be used.", cacheDirPath);
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        // This builds <external storage>/Android/data/<package>/cache.
        File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        // Returns null if mkdirs fails, so getCacheDir falls back to internal storage.
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                Logger.warn("Unable to create external cache directory");
                return null;
            }
            try {
                // .nomedia stops the media scanner from indexing cached files. If it can't be
                // created, that is only logged and the directory is still used.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                Logger.info("Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    /**
     * 应用内部流拷贝
     *
     * @return false 如果监听器在拷贝进度达到 75% 之前取消
     * @throws java.io.IOException
     */
    public static boolean copyStream(InputStream is, BufferedOutputStream os,
                                     ProgressListener listener, int bufferSize) throws IOException {

        int current = 0;
        // available() is only an estimate. When it is 0 or less, 512,000 bytes is used as the
        // total for progress reporting.
        int total = is.available();
        if (total <= 0) {
            total = 500 * 1024;
        }
        byte[] bytes = new byte[bufferSize];
        int count;
        // A listener cancel is honoured only below 75%. A cancel before the first read always
        // returns false, since 0 < 75. Once current outgrows the estimate, the percentage can
        // exceed 100.
        if (listener != null && !listener.onProgress(current, total)) {
            if (current * 100 / total < 75) {
                return false;
            }
        }
        while ((count = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (listener != null && !listener.onProgress(current, total)) {
                // For example, 400,000 of 512,000 bytes gives 78, so copying continues. current *
                // 100 is int arithmetic and overflows once current passes 21,474,836 bytes.
                if (current * 100 / total < 75) {
                    return false;
                }
            }
        }
        // The stream is flushed only on completion. Neither stream is closed here.
        os.flush();
        return true;
    }

    /**
     * 获取文件名前缀
     *
     * @param originName 缓存文件名
     * @param targetSize 缓存图片大小，有可能经过缩放或裁剪
     */
    public static String buildSizedName(String originName, ImageSize targetSize) {
        // For example, "photo.jpg" at 100x80 becomes "photo.jpg_100x80".
        return new StringBuilder(originName).append("_").append(targetSize.getWidth())
                .append("x").append(targetSize.getHeight()).toString();
    }

    /** Told the bytes copied so far and the expected total; false asks copyStream to stop. */
    public interface ProgressListener {
        boolean onProgress(int current, int total);
    }

    public interface ReportListener {
        public void send(JSONObject report, boolean immediate);
    }

    /**
     * Polls the process list once a second and reports only transitions between background and
     * foreground. The constructor immediately sends an "AO" report. If reporter is null, the
     * resulting exception is caught and printed.
     */
    public final class ProcessMonitorThread extends Thread {
        private AppActivity context;
        private String processName;

        public ProcessMonitorThread(AppActivity context, String processName) {
            this.context = context;
            this.processName = processName;
            try {
                long longtime = System.currentTimeMillis();
                JSONObject report = new JSONObject();
                report.put("tm", longtime);
                report.put("ac", "AO");
                report.put("ta", processName);
                reporter.send(report, true);
            } catch (Exception exp) {
                exp.printStackTrace();
            }

        }

        @Override
        public final void run() {
            // The loop never exits. An exception skips that iteration's sleep, so the next poll
            // starts immediately.
            while (true) {
                try {
                    final CacheHelper cacheHelper = CacheHelper.this;
                    final String statPackage = this.processName;
                    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    final List<RunningAppProcessInfo> runningList = activityManager.getRunningAppProcesses();
                    boolean isBackground = false;
                    for (final RunningAppProcessInfo runningInfo : runningList) {
                        final String processName = runningInfo.processName;
                        if (processName.equals(statPackage)) {
                            // Only IMPORTANCE_BACKGROUND counts as background. A process missing
                            // from the list is treated as foreground.
                            isBackground = (runningInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
                            break;
                        }
                    }
                    cacheHelper.background = isBackground;
                    boolean currentBackground = cacheHelper.background;
                    // report only when the state changed since the last check
                    if (currentBackground != cacheHelper.previousBackground) {
                        long longtime = System.currentTimeMillis();
                        JSONObject report = new JSONObject();
                        report.put("tm", longtime);
                        // previousBackground starts false, so the first report from this loop
                        // comes only on moving to background. "AC" is sent immediately and "AO" is
                        // not.
                        if (cacheHelper.background) {
                            report.put("ac", "AC");
                        } else {
                            report.put("ac", "AO");
                        }
                        report.put("ta", processName);
                        if (cacheHelper.background) {
                            cacheHelper.reporter.send(report, true);
                        } else {
                            cacheHelper.reporter.send(report, false);
                        }

                    }
                    cacheHelper.previousBackground = cacheHelper.background;
                    Thread.sleep(1000L);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }

    }
}
