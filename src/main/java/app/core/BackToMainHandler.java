/*
 * Handles the bridge action "backToMain" by restarting MainActivity with FLAG_ACTIVITY_CLEAR_TOP
 * and reporting success with an empty JSON object; it returns false for any other action, leaving
 * it unhandled here.
 */
package app.core;

import android.content.Intent;

import org.json.JSONObject;

public class BackToMainHandler extends BridgeActionHandler {
	
	@Override
	public final boolean execute(String action, String params, PluginCallback callback) {
		if("backToMain".equals(action)) {
			Intent intent = new Intent(host.getActivity(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			host.getActivity().startActivity(intent);
			
			callback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, new JSONObject(), callback.name));
			return true;
		}
		return false;
	}
	
}
