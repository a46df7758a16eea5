package app.core;

import android.content.Context;

import java.util.HashMap;

/**
 * 统计上报的公共参数: 服务器, 用户和屏幕
 */
public final class AppSettings {

	public static AppSettings instance = null;

	public String serverHost;
	public String userName;
	public String screenWidth;
	public String screenHeight;

	/**
	 * 在快照数据上加上应用类型, 服务器, 用户和屏幕大小
	 */
	public final HashMap<String, Object> buildReport(HashMap<String, Object> data) {
		HashMap<String, Object> report = new HashMap<String, Object>(data);
		if (ReportManager.instance != null && ReportManager.instance.appType != null) {
			report.put("appType", ReportManager.instance.appType);
		}
		if (serverHost != null) {
			report.put("host", serverHost);
		}
		if (userName != null) {
			report.put("userName", userName);
		}
		if (screenWidth != null && screenHeight != null) {
			report.put("resolution", screenHeight + "x" + screenWidth);
		}
		return report;
	}

	/**
	 * 一次上报的参数
	 */
	public final HashMap<String, Object> getParams(Context context) {
		return buildReport(new SessionSnapshot(context).data);
	}
}
