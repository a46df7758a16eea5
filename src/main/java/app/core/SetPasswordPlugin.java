package app.core;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge action "setPassword" opens the trade-password setup (SetPayPasswordActivity) when none is
 * set yet. The call is answered with passwordSet ("1" when a trade password exists) once the user is
 * back.
 */
public class SetPasswordPlugin extends BridgeActionHandler {

	private static final int REQUEST_CODE = 101;

	private PluginCallback pendingCallback;

	@Override
	public final boolean execute(String action, String args, PluginCallback callback) {
		if ("setPassword".equals(action)) {
			if ("1".equals(UserSession.getInstance().passwordSet)) {
				deliverState(callback);
				return true;
			}
			pendingCallback = callback;
			Intent intent = new Intent(host.getContext(), SetPayPasswordActivity.class);
			host.startActivityForResult(this, intent, REQUEST_CODE);
			return true;
		}
		return false;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && pendingCallback != null) {
			deliverState(pendingCallback);
			pendingCallback = null;
		}
	}

	private static void deliverState(PluginCallback callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("passwordSet", "1".equals(UserSession.getInstance().passwordSet) ? "1" : "0");
		} catch (JSONException e) {
		}
		callback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, json, callback.name));
	}
}
