package o;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.lorreren.android.sdk.support.EmulatorDetector;

/**
 * 模拟器检测: AppConfig.onCreate 通过反射调用, 真机返回 0, 模拟器返回 1
 */
public final class \u1fd9 {

	public static final class ClassFinder {
		public static Class<?> find(String name) throws ClassNotFoundException {
			return Class.forName(name);
		}
	}

	public static int \u02ca(Context context, int flag) {
		// 模拟器特有文件
		if (EmulatorDetector.getFile().length() > 0) {
			return flag;
		}
		// 模拟器的编译信息
		if (Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator")
				|| Build.PRODUCT.startsWith("sdk")) {
			return flag;
		}
		// 模拟器的运营商名称
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && "Android".equals(tm.getNetworkOperatorName())) {
			return flag;
		}
		return 0;
	}
}
