/*
 * Checks the server for a newer app version and drives the dialogs that follow. The constructor
 * registers lifecycle callbacks that record each resumed activity in currentActivity and start a
 * silent check once more than six hours have passed since lastCheckTime, except on
 * WelcomeActivity. checkUpdate runs VersionCheckTask on the thread pool when a network is
 * available; its onPostExecute reads retCode and updateType and shows an optional update, forced
 * update or maintenance dialog on currentActivity. The confirm path in showUpdateDialog installs
 * an earlier download whose MD5 matches or starts a new AppUpdateDownloader task, and skipped
 * versions are stored as "ignore_<marketVersion>" keys in the package-named preferences.
 */
package app.core;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obverix.haoqidai.activity.WelcomeActivity;
import com.obverix.haoqidai.doman.VersionBean;
import com.obverix.hqdapp.R;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

public final class UpdateManager {
    public static UpdateManager instance;
    private ConnectivityManager cm;
    private Application.ActivityLifecycleCallbacks lca;
    /**
     * Most recently resumed activity; all toasts and dialogs attach to it, so a resume must have
     * set it before a check reports anything.
     */
    Activity currentActivity;
    /**
     * Time in ms when the last check was launched; starting at 0 means the first resume past
     * WelcomeActivity always triggers a check.
     */
    long lastCheckTime = 0;
    /**
     * Downloader built by the most recent confirm click in the update dialog.
     */
    AppUpdateDownloader adl = null;

    public UpdateManager(AppConfig app) {
        lca = new Application.ActivityLifecycleCallbacks() {
            public final void onActivityCreated(Activity a, Bundle b) {
            }

            public final void onActivityStarted(Activity a) {
            }

            public final void onActivityResumed(Activity a) {
                UpdateManager.this.currentActivity = a;
                // 21600000 ms is 6 hours; these automatic checks pass false, so they show no
                // progress, error or "already latest" toasts.
                if (!(a instanceof WelcomeActivity)
                        && System.currentTimeMillis() - UpdateManager.this.lastCheckTime > 21600000L)
                    UpdateManager.this.checkUpdate(false);
            }

            public final void onActivityPaused(Activity a) {
            }

            public final void onActivityStopped(Activity a) {
            }

            public final void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public final void onActivityDestroyed(Activity a) {
            }
        };
        // Registering on the Application makes the callbacks fire for every activity in the app,
        // which keeps currentActivity current.
        app.registerActivityLifecycleCallbacks(lca);
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public final void checkUpdate(boolean isShowProgress) {
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active or available network nothing is launched and lastCheckTime is left
        // unchanged, so the next resume tries again; only a manual check shows the no-network
        // toast.
        if (ni != null ? ni.isAvailable() : false) {
            new VersionCheckTask(isShowProgress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{0});
            // The time is recorded when the task is launched rather than when it finishes, so
            // resumes during a running check do not start another one.
            lastCheckTime = System.currentTimeMillis();
        } else {
            if (isShowProgress) {
                LinkedHashSetFactory.showToast(currentActivity, "无网络连接");
            }
        }
    }

    /**
     * showProgress separates a manual check (loading dialog and toasts) from the silent automatic
     * check.
     */
    public final class VersionCheckTask extends AsyncTask {
        private boolean showProgress = false;
        private VersionBean versionBean = null;
        private Dialog dialog;

        protected final void onPreExecute() {
            if (showProgress) {
                // A finishing activity gets no loading dialog.
                if (currentActivity.isFinishing())
                    return; //Activity已经被销毁
                if (dialog == null || !dialog.isShowing()) {
                    dialog = LinkedHashSetFactory.showLoadingDialog(currentActivity, "请稍等...");
                    dialog.show();
                }
            }
        }

        protected final Object doInBackground(Object[] params) {
            return queryVersion();
        }

        protected final void onPostExecute(Object result) {
            // The map always exists, because queryVersion turns any exception into retCode "1"
            // with a network-error message.
            HashMap map = (HashMap) result;
            if (showProgress && !currentActivity.isFinishing()) { //Activity已经被销毁
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
            Object code = map.get("retCode");
            // Any retCode other than "0" ends the check; its message is shown only for a manual
            // check.
            if (!"0".equals(code)) {
                if (showProgress) {
                    LinkedHashSetFactory.showToast(currentActivity, map.get("retMsg").toString());
                }
                return;
            }
            this.versionBean = (VersionBean) map.get("result");
            if (versionBean != null) {
                // Per the branch comments, updateType "0" means up to date, "1" optional, "2"
                // forced and "99" maintenance; any other value does nothing.
                String verType = versionBean.getUpdateType();
                if ("0".equals(verType)) {
                    //currentVersion == serverVersion
                    if (showProgress) {
                        LinkedHashSetFactory.showToast(currentActivity, "已是最新版本");
                    }
                } else if ("1".equals(verType)) {
                    //currentVersion < serverVersion
                    String key = "ignore_" + versionBean.getMarketVersion();
                    AppConfig app = AppConfig.getInstance();
                    SharedPreferences pref = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
                    // A stored ignore key suppresses the optional dialog only on automatic checks;
                    // a manual check still shows it.
                    if (pref.contains(key) && !showProgress)
                        return;
                    showUpdateDialog(versionBean, false);
                } else if ("2".equals(verType)) {
                    //强制更新
                    showUpdateDialog(versionBean, true);
                } else if ("99".equals(verType)) {
                    //系统维护
                    final String maintainLog = versionBean.getMaintainLog();
                    // The maintenance dialog cannot be cancelled, and its only button exits the
                    // app through MaintainDialogClickListener.
                    final ButtonDialog dialog = new ButtonDialog(currentActivity);
                    dialog.setContentView(R.layout.dialog_maintain);
                    dialog.setCancelable(false);//不能取消
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                    ((TextView) dialog.findViewById(R.id.message)).setText(maintainLog);
                    dialog.findViewById(R.id.confirm).setOnClickListener(new MaintainDialogClickListener(UpdateManager.this, dialog));
                    dialog.show();
                }
            }
        }

        public VersionCheckTask(boolean showProgress) {
            this.showProgress = showProgress;
        }

        /**
         * Any exception from the API call or from reading the channel and version code is turned
         * into retCode "1", so onPostExecute always gets a map to read.
         */
        private static HashMap<String, Object> queryVersion() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            try {
                AppConfig appConfig = AppConfig.getInstance();
                map = BankCardApi.checkVersion("hqd", "2", "1", CryptoUtil.getChannelName(appConfig), String.valueOf(CryptoUtil.getVersionCode(appConfig)));
            } catch (Exception e) {
                map.put("retMsg", "网络异常");
                map.put("retCode", "1");
            }
            return map;
        }
    }

    final void showUpdateDialog(final VersionBean vb, boolean forceUpdate) {
        final ButtonDialog dialog = new ButtonDialog(this.currentActivity);
        View v = View.inflate(currentActivity, R.layout.dialog_new_version, null);
        final TextView versionUpdateMessage = (TextView) v.findViewById(R.id.version_update_msg);
        final TextView versionInfo = (TextView) v.findViewById(R.id.versionInfo);
        // The size is divided by 1024 twice; for example 15728640 gives 15.0 and a label such as
        // "(v<version>  15.0MB)".
        Double fileSIze = Double.valueOf(vb.getFileSize()) / 1024.0 / 1024;
        versionInfo.setText("(v" + vb.getMarketVersion() + "  " + String.format("%.1f", fileSIze) + "MB" + ")");
        String verLog = vb.getUpdateLog();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        final Button confirmButton = (Button) v.findViewById(R.id.confirm);
        final Button cancelBtn = (Button) v.findViewById(R.id.cancel);
        final CheckBox ignoreCheckBox = (CheckBox) v.findViewById(R.id.ignoreCheckBox);
        versionUpdateMessage.setText(verLog);
        // A forced update turns cancel into an exit button and hides the ignore option; the dialog
        // is also made non-cancelable below.
        if (forceUpdate) {
            cancelBtn.setText("退出应用");
            ignoreCheckBox.setVisibility(View.GONE);
        } else {
            cancelBtn.setText("稍后再说");
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                dialog.dismiss();
                try {
                    // The URL is parsed only to validate it; a malformed address shows a toast and
                    // stops, with the dialog already dismissed.
                    URL url = new URL(vb.getDownloadUrl());
                } catch (Exception e) {
                    LinkedHashSetFactory.showToast(currentActivity, "下载地址无效");
                    return;
                }

                //清除可能存在的“忽略此版本”标记
                AppConfig application = AppConfig.getInstance();
                SharedPreferences preferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
                preferences.edit().remove("ignore_" + vb.getMarketVersion()).commit();

                //启动[自动下载更新包]
                adl = new AppUpdateDownloader(currentActivity, vb.getMarketVersion(),
                        vb.getDownloadUrl(), vb.getFileHash(),
                        "2".equals(vb.getUpdateType()));
                AppUpdateDownloader downloader = adl;
                String lastVersion = downloader.prefs.getString("update_last_version", "");
                String lastAppFile = downloader.prefs.getString("update_last_app_file", "");
                // isDownloading is static, so it is shared across all downloaders, and a second
                // confirm during a download only shows a toast.
                if (AppUpdateDownloader.isDownloading) {
                    LinkedHashSetFactory.showToast(downloader.activity, "正在下载中...");
                    return;
                }
                //已下载过同一版本且文件校验通过时直接安装，校验失败则删除旧文件
                if (lastVersion.equals(downloader.version) && !TextUtils.isEmpty(lastAppFile) && new File(lastAppFile).exists()) {
                    boolean hashMatches = FileUtils.checkFileMd5(lastAppFile, downloader.fileHash);
                    File file;
                    if (!hashMatches && (file = new File(lastAppFile)).exists()) {
                        file.delete();
                    }
                    if (hashMatches) {
                        downloader.installApk(lastAppFile);
                        return;
                    }
                }
                // Reached when there is no earlier file for this version or its MD5 check failed;
                // the flag is set before the task starts so repeat clicks are rejected above.
                AppUpdateDownloader.isDownloading = true;
                downloader.downloadCancelled = false;
                // Each download gets a new DownloadTask, forced when updateType is "2".
                downloader.downloadTask = downloader.new DownloadTask(downloader.downloadUrl, downloader.forceUpdate);
                downloader.downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{downloader.downloadUrl});
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                if (forceUpdate) { //强制更新，点击退出当前应用
                    AppConfig.getInstance().exitApp();
                } else { //点击稍后再说
                    dialog.dismiss();
                    // The ignore key is written only when the box is checked; a later confirm
                    // click for the same version removes it again.
                    if (ignoreCheckBox.isChecked()) {
                        //写入："ignore_" + marketVersion
                        AppConfig application = AppConfig.getInstance();
                        SharedPreferences preferences = application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("ignore_" + vb.getMarketVersion(), true);
                        editor.commit();
                    }
                }
            }
        });
        dialog.setContentView(v);
        // A forced-update dialog cannot be dismissed with back, leaving only update or exit.
        dialog.setCancelable(!(forceUpdate));
        dialog.show();
    }
}
