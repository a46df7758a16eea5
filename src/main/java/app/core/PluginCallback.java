/*
 * One-shot result channel for a plugin request. The first deliver queues its result on the owning
 * PluginManager and wakes that manager's handler with message 11; later calls are ignored.
 */
package app.core;

public final class PluginCallback {
	
	// 使用completed来识别已经处理过的请求
	private boolean completed;
	// /可以理解为voiceId或requestId
	public String name;
	private PluginManager owner;
	
	public PluginCallback(String name, PluginManager owner) {
		this.name = name;
		this.owner = owner;
	}
	
	public final void deliver(PluginResult pluginResult) {
		// 设置completed，只接受一次回调
		synchronized (this) {
			if (completed) {
				return;
			}
			completed = true;
		}
		PluginManager owner = this.owner;
		ResultQueue queue = owner.resultQueue;
		// The queue is shared with the manager, so appends lock on it.
		synchronized (queue) {
			queue.results.addLast(pluginResult);
		}
		owner.handler.sendEmptyMessage(11);
	}
}
