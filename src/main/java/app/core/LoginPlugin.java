/*
 * Handles the "login" bridge action by opening LoginActivity for a result and answering the
 * waiting callback. execute stores the callback, and onActivityResult later answers it with
 * SUCCESS and an empty object on RESULT_OK, or CUSTOM_ERROR otherwise.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPlugin extends BridgeActionHandler {
	/**
	 * Read once from RequestCodes.counter when the class loads, and onActivityResult ignores
	 * results that carry any other code.
	 */
	private static int REQUEST_CODE = RequestCodes.counter;

	private PluginCallback pendingCallback;
	@Override
	public final boolean execute(String action, String data, PluginCallback callback) {
		if(("login").equals(action)){
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject object = new JSONObject(data);
					String timeout = object.optString("timeout");
					// Empty and the literal "null" both become "", and then only "1" in any case
					// counts. For example, {"timeout":"1"} clears the session, while
					// {"timeout":"0"} does not.
					timeout = TextUtils.isEmpty(timeout) ? "" : "null".equals(timeout) ? "" : timeout;
					boolean bTimeout = "1".equalsIgnoreCase(timeout);
					//跳转到登录页面，Session是否需要清除
					if (bTimeout) {
						UserSession.getInstance().clear();
					}
					
					Intent intent = new Intent(host.getContext(), LoginActivity.class);
					host.startActivityForResult(LoginPlugin.this, intent, REQUEST_CODE);
					pendingCallback = callback;
					
				} catch (JSONException e) {
					// Unparsable data answers ILLEGAL_ARGUMENT and starts no login, but execute
					// still returns true.
					callback.deliver(new PluginResult(PluginResult.ResultStatus.ILLEGAL_ARGUMENT, "", callback.name));
				}
			} else {
				// Without data the session is kept as it is.
				Intent intent = new Intent(host.getContext(), LoginActivity.class);
				host.startActivityForResult(LoginPlugin.this, intent, REQUEST_CODE);
				pendingCallback = callback;
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(requestCode == REQUEST_CODE && pendingCallback != null){
			if (resultCode == Activity.RESULT_OK) {
				pendingCallback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, new JSONObject(), pendingCallback.name, (byte) 0));
			} else {
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("errCode", "");
					jsonData.put("errDesc", "The user cancel.");
				} catch (JSONException e) {
				}
				pendingCallback.deliver(new PluginResult(PluginResult.ResultStatus.CUSTOM_ERROR, jsonData, pendingCallback.name));
			}
		}
	}
	
}
