/*
 * Bridges an "addBankcard" action from the web side to AddBankCardActivity and reports the added
 * card back to the caller. execute stores the callback and launches the activity for a result
 * through the host. onActivityResult turns the returned card into a JSON success result, or into
 * an error object when the card extra is missing.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.obverix.haoqidai.doman.BankCardBean;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardPlugin extends BridgeActionHandler {
	
	private static int REQUEST_ADD_BANKCARD = 100;
	
	private PluginCallback pluginCallback;

	@Override
	public final boolean execute(String action, String resultString, PluginCallback resultCallback) {

		if ("addBankcard".equals(action)) {
			Intent intent = new Intent(host.getContext(), AddBankCardActivity.class);
			host.startActivityForResult(this, intent, REQUEST_ADD_BANKCARD);
			// Only the latest callback is kept, so a second addBankcard before the first returns
			// replaces it.
			pluginCallback = resultCallback;
			return true;
		}
		// Any other action is declined by returning false.
		return false;
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ADD_BANKCARD && pluginCallback != null) {
			// A cancelled result or absent data delivers nothing to the callback.
			if(data != null && resultCode == Activity.RESULT_OK) {
				BankCardBean bankcard = data.getParcelableExtra("bankcard");
				if(bankcard != null) {
					JSONObject jsonObj = new JSONObject();
					try {
						// Booleans are sent as the strings "true" or "false", and cardNo carries
						// the full number from getCardAllNo.
						jsonObj.put("autoDeduct", String.valueOf(bankcard.isAutoDeduct()));
						jsonObj.put("bankImgAddress", bankcard.getBankImgAddress());
						jsonObj.put("bankMobileNo", bankcard.getBankMobileNo());
						jsonObj.put("bankName", bankcard.getBankName());
						jsonObj.put("bankOrgCode", bankcard.getBankOrgCode());
						jsonObj.put("cardId", bankcard.getCardId());
						jsonObj.put("cardNo", bankcard.getCardAllNo());
						jsonObj.put("cardType", bankcard.getCardType());
						jsonObj.put("isDefault", String.valueOf(bankcard.isDefault()));
						jsonObj.put("name", bankcard.getName());
						jsonObj.put("payLimit", bankcard.getPayLimit());
					} catch (JSONException e) {
					}
					// A JSONException is swallowed, so the result may hold only the fields put
					// before the failure.
					pluginCallback.deliver(new PluginResult(PluginResult.ResultStatus.SUCCESS, jsonObj, pluginCallback.name));
				} else {
					JSONObject jsonObj = new JSONObject();
					try {
						jsonObj.put("errCode", "");
						jsonObj.put("errDesc", "Add bankcard failed.");
					} catch (JSONException e) {
					}
					pluginCallback.deliver(new PluginResult(PluginResult.ResultStatus.CUSTOM_ERROR, jsonObj, pluginCallback.name));
				}
			}
		}
	}
	
}
