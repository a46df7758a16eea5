package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge action "getUserInfo" gives the page the logged-in user: loggedIn ("1" or "0"), userId,
 * userName (the mobile number) and realName.
 */
public class UserInfoPlugin extends BridgeActionHandler {

	@Override
	public final boolean execute(String action, String args, PluginCallback callback) {
		if ("getUserInfo".equals(action)) {
			UserSession session = UserSession.getInstance();
			JSONObject json = new JSONObject();
			try {
				json.put("loggedIn", session.loggedIn ? "1" : "0");
				if (session.loggedIn) {
					json.put("userId", session.userId);
					json.put("userName", session.mobile);
					json.put("realName", session.realName);
				}
			} catch (JSONException e) {
			}
			callback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, json, callback.name));
			return true;
		}
		return false;
	}
}
