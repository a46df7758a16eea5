package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Runs the calls the page makes (see PluginWebViewClient) on the plugins registered by name in
 * plugins, and sends their results back to the page.
 */
public final class PluginManager {

	public final HashMap<String, PluginEntry> plugins = new HashMap<String, PluginEntry>();
	public final ResultQueue resultQueue = new ResultQueue();
	final PluginHost host;
	private final WebView webView;

	/**
	 * Message 11 (sent by PluginCallback.deliver) sends every queued result to the page, in order,
	 * on the main thread.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				flushResults();
			}
		}
	};

	public PluginManager(WebView webView, PluginHost host) {
		this.webView = webView;
		this.host = host;
	}

	public final Context getContext() {
		return host.getContext();
	}

	/**
	 * Calls action on the plugin registered as pluginName. An unknown plugin or action, or a plugin
	 * that throws, answers the call with an error result.
	 */
	public final void exec(String pluginName, String action, String callbackId, String args) {
		PluginCallback callback = new PluginCallback(callbackId, this);
		PluginEntry entry = plugins.get(pluginName);
		if (entry == null) {
			callback.deliver(new PluginResult(PluginResult.ResultStatus.CUSTOM_ERROR,
					error("No such plugin: " + pluginName), callbackId));
			return;
		}
		try {
			if (!entry.getPlugin(this).execute(action, args, callback)) {
				callback.deliver(new PluginResult(PluginResult.ResultStatus.ILLEGAL_ARGUMENT,
						error("No such action: " + action), callbackId));
			}
		} catch (Exception e) {
			callback.deliver(new PluginResult(PluginResult.ResultStatus.EXCEPTION, e.toString(), callbackId));
		}
	}

	private static JSONObject error(String desc) {
		JSONObject json = new JSONObject();
		try {
			json.put("errCode", "");
			json.put("errDesc", desc);
		} catch (JSONException e) {
		}
		return json;
	}

	private void flushResults() {
		while (true) {
			PluginResult result;
			synchronized (resultQueue) {
				result = resultQueue.results.pollFirst();
			}
			if (result == null) {
				return;
			}
			webView.loadUrl("javascript:" + result.toJavaScript());
		}
	}
}
