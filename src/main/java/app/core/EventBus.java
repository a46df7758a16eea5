package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用内事件总线: 按事件号把数据交给登记的DataCallback, 总在主线程回调
 * (事件号: 10 登录, 11 退出, 201/202 刷新账户, 301 返回时刷新, 401/402 扫描结果, 501 扫描到的卡号)
 */
public final class EventBus {

	private static EventBus instance = null;

	private final HashMap<Integer, List<DataCallback>> callbacks = new HashMap<Integer, List<DataCallback>>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	final synchronized void register(int event, DataCallback callback) {
		List<DataCallback> list = callbacks.get(event);
		if (list == null) {
			list = new ArrayList<DataCallback>();
			callbacks.put(event, list);
		}
		if (!list.contains(callback)) {
			list.add(callback);
		}
	}

	final synchronized void release(DataCallback callback) {
		for (List<DataCallback> list : callbacks.values()) {
			list.remove(callback);
		}
	}

	private synchronized boolean isRegistered(int event, DataCallback callback) {
		List<DataCallback> list = callbacks.get(event);
		return list != null && list.contains(callback);
	}

	public final void post(int event) {
		post(event, null);
	}

	/**
	 * 在主线程上发送时直接回调, 其他线程发送时转到主线程回调
	 */
	public final void post(final int event, final Object data) {
		final List<DataCallback> targets;
		synchronized (this) {
			List<DataCallback> list = callbacks.get(event);
			if (list == null || list.isEmpty()) {
				return;
			}
			targets = new ArrayList<DataCallback>(list);
		}
		Runnable delivery = new Runnable() {
			@Override
			public void run() {
				for (DataCallback callback : targets) {
					// 投递前已经release的不再回调
					if (isRegistered(event, callback)) {
						callback.onSuccess(event, data);
					}
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			delivery.run();
		} else {
			mainHandler.post(delivery);
		}
	}
}
