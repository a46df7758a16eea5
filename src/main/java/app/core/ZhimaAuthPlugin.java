package app.core;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Bridge action "authResult" ends the Zhima credit authorisation page. Its argument is a JSON object
 * whose authResult is "Y" when the user authorised; the page then closes with result code 1, which
 * ZhimaCreditAuthActivity takes as success (anything else as failure).
 */
public class ZhimaAuthPlugin extends BridgeActionHandler {

	@Override
	public final boolean execute(String action, String args, PluginCallback callback) {
		if ("authResult".equals(action)) {
			String result = "";
			try {
				result = new JSONObject(args).optString("authResult");
			} catch (Exception e) {
			}
			Activity activity = host.getActivity();
			activity.setResult("Y".equals(result) ? 1 : Activity.RESULT_CANCELED);
			callback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, new JSONObject(), callback.name));
			activity.finish();
			return true;
		}
		return false;
	}
}
