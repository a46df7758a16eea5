package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge action "share" opens the share sheet for the page's content. Its argument is a JSON
 * object with title, text, link and imageUrl.
 */
public class SharePlugin extends BridgeActionHandler {

	@Override
	public final boolean execute(String action, String args, PluginCallback callback) {
		if ("share".equals(action)) {
			JSONObject json;
			try {
				json = new JSONObject(args);
			} catch (JSONException e) {
				callback.deliver(new PluginResult(PluginResult.ResultStatus.ILLEGAL_ARGUMENT, "", callback.name));
				return true;
			}
			ShareInfo info = new ShareInfo();
			info.title = json.optString("title");
			info.text = json.optString("text");
			info.link = json.optString("link");
			info.imageUrl = json.optString("imageUrl");
			new ShareDialog((BaseActivity) host.getActivity(), info).show();
			callback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, new JSONObject(), callback.name));
			return true;
		}
		return false;
	}
}
