package app.core;

/**
 * EventBus上的一个订阅者: register登记关心的事件号, release全部取消; onSuccess在主线程上收到事件
 */
public abstract class DataCallback {

	public abstract void onSuccess(int event, Object data);

	public final void register(int event) {
		EventBus.getInstance().register(event, this);
	}

	public final void release() {
		EventBus.getInstance().release(this);
	}
}
