package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The screen that holds a PluginWebView. It starts activities for plugins and hands the result back
 * to the plugin that asked.
 */
public interface PluginHost {

	Activity getActivity();

	void startActivityForResult(BridgeActionHandler plugin, Intent intent, int requestCode);

	default Context getContext() {
		return getActivity();
	}
}
