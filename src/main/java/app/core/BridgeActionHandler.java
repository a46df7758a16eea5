package app.core;

import android.content.Intent;

/**
 * Base of every plugin the page can call. PluginManager sets host and pluginManager before the
 * first call.
 */
public abstract class BridgeActionHandler {

	public PluginHost host;
	public PluginManager pluginManager;

	/**
	 * Runs one action. The result goes back through callback.deliver, now or later. Returns false
	 * when this plugin has no such action.
	 */
	public abstract boolean execute(String action, String args, PluginCallback callback);

	/**
	 * The result of an activity this plugin started through host.startActivityForResult.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
