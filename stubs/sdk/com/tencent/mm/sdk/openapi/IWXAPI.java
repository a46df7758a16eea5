// Stand-in for the WeChat SDK: no WeChat client on this device, so nothing is sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class IWXAPI {
	private final String appId;

	IWXAPI(String appId) {
		this.appId = appId;
	}

	public boolean registerApp(String appId) {
		return this.appId.equals(appId);
	}

	/** Returns false: the request could not be handed to a WeChat client. */
	public boolean sendReq(SendMessageToWX.Req req) {
		return false;
	}
}
