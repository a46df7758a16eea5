// Stand-in for the Baidu push SDK (PushSettings): holds the debug-log switch the push stand-in reads.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	static volatile boolean debugMode;

	public static void enableDebugMode(Context context, boolean enabled) {
		debugMode = enabled;
	}
}
