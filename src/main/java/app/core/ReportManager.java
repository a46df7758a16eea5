package app.core;

/**
 * 统计上报的应用信息
 */
public final class ReportManager {
	public static ReportManager instance = null;
	/** 应用类型, 随每次上报发送 */
	public String appType;
}
