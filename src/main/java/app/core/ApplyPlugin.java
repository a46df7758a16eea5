package app.core;

import android.content.Intent;

import org.json.JSONObject;

/**
 * Bridge action "apply" opens the credit application (ApplyMainActivity).
 */
public class ApplyPlugin extends BridgeActionHandler {

	@Override
	public final boolean execute(String action, String args, PluginCallback callback) {
		if ("apply".equals(action)) {
			Intent intent = new Intent(host.getContext(), ApplyMainActivity.class);
			host.getActivity().startActivity(intent);
			callback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, new JSONObject(), callback.name));
			return true;
		}
		return false;
	}
}
