package app.core;

import org.json.JSONObject;

/**
 * The answer to one call from the page: a status, a message (a JSON object, or a string) and the id
 * of the call it answers.
 */
public final class PluginResult {

	public enum ResultStatus {
		SUCCESS, CUSTOM_ERROR, ILLEGAL_ARGUMENT, EXCEPTION
	}

	public final ResultStatus status;
	/** The message as JavaScript source: a JSON object, or a quoted string. */
	public final String message;
	public final String callbackId;
	/** True when more results for the same call will follow. */
	public final boolean keepCallback;

	public PluginResult(ResultStatus status, JSONObject message, String callbackId) {
		this(status, message, callbackId, (byte) 0);
	}

	public PluginResult(ResultStatus status, JSONObject message, String callbackId, byte keepCallback) {
		this.status = status;
		this.message = message == null ? "null" : message.toString();
		this.callbackId = callbackId;
		this.keepCallback = keepCallback != 0;
	}

	public PluginResult(ResultStatus status, String message, String callbackId) {
		this.status = status;
		this.message = JSONObject.quote(message == null ? "" : message);
		this.callbackId = callbackId;
		this.keepCallback = false;
	}

	/**
	 * The script that hands this result to the page (see PluginWebViewClient for the protocol).
	 */
	public final String toJavaScript() {
		return "JsBridge.onResult(" + JSONObject.quote(callbackId) + "," + JSONObject.quote(status.name()) + ","
				+ message + "," + keepCallback + ")";
	}
}
