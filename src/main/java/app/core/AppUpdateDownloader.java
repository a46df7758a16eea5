package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;

/**
 * 下载新版本安装包, 校验MD5后安装; 记下已下载的版本和文件, 同一版本下次直接安装
 */
public final class AppUpdateDownloader {

	/** 同一时间只下载一个安装包 */
	public static boolean isDownloading = false;

	public Activity activity;
	public String version;
	public String downloadUrl;
	public String fileHash;
	public boolean forceUpdate;
	public SharedPreferences prefs;
	public boolean downloadCancelled = false;
	public DownloadTask downloadTask;

	public AppUpdateDownloader(Activity activity, String version, String downloadUrl, String fileHash,
			boolean forceUpdate) {
		this.activity = activity;
		this.version = version;
		this.downloadUrl = downloadUrl;
		this.fileHash = fileHash;
		this.forceUpdate = forceUpdate;
		this.prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
	}

	public final void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * 下载到缓存目录; 强制更新时显示不可取消的等待框
	 */
	public final class DownloadTask extends AsyncTask<String, Integer, String> {
		private final String url;
		private final boolean force;
		private Dialog dialog;

		public DownloadTask(String url, boolean force) {
			this.url = url;
			this.force = force;
		}

		@Override
		protected final void onPreExecute() {
			if (force && !activity.isFinishing()) {
				dialog = LinkedHashSetFactory.showLoadingDialog(activity, "正在下载新版本...");
				dialog.setCancelable(false);
				dialog.show();
			} else {
				LinkedHashSetFactory.showToast(activity, "开始下载新版本");
			}
		}

		@Override
		protected final String doInBackground(String... params) {
			File dir = activity.getExternalCacheDir();
			if (dir == null) {
				dir = activity.getCacheDir();
			}
			String filePath = new File(dir, "update_" + version + ".apk").getAbsolutePath();
			try {
				if (!HttpClientHelper.getInstance().download(url, filePath)) {
					return null;
				}
			} catch (Exception e) {
				LogUtil2.warn("AppUpdateDownloader", e.toString());
				return null;
			}
			if (!TextUtils.isEmpty(fileHash) && !FileUtils.checkFileMd5(filePath, fileHash)) {
				new File(filePath).delete();
				return null;
			}
			return filePath;
		}

		@Override
		protected final void onPostExecute(String filePath) {
			isDownloading = false;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (downloadCancelled) {
				return;
			}
			if (filePath == null) {
				LinkedHashSetFactory.showToast(activity, "下载失败，请稍后重试");
				return;
			}
			prefs.edit().putString("update_last_version", version).putString("update_last_app_file", filePath)
					.commit();
			installApk(filePath);
		}
	}
}
