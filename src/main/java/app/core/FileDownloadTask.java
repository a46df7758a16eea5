package app.core;

/**
 * 把一个地址的文件下载到本地路径
 */
public final class FileDownloadTask {

	/**
	 * @return 下载成功时为true; 失败只记日志
	 */
	public static boolean download(String url, String filePath) {
		try {
			return HttpClientHelper.getInstance().download(url, filePath);
		} catch (Exception e) {
			LogUtil2.warn("FileDownloadTask", e.toString());
			return false;
		}
	}
}
