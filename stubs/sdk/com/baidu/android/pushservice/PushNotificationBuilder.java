// Stand-in for the Baidu push SDK (PushNotificationBuilder): the default notification style handed to PushManager.
package com.baidu.android.pushservice;

public class PushNotificationBuilder {

	public PushNotificationBuilder() {
	}
}
