package app.core;

/**
 * 统计用的广播接收器, 注册和注销的页面通过它找到同一个接收器
 */
public final class ListenerHolder {
	public BatteryReceiver receiver;
}
