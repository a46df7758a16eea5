/*
 * Fetches the system battery statistics from the internal IBatteryStats binder service and
 * rebuilds them from the returned bytes with BatteryStatsImpl's creator, returning null on any
 * failure. The static batteryStats field gives callers a shared slot to cache the result. An MD5
 * hex helper sits alongside.
 */
package cn.lorreren.android.sdk.entity;

import android.os.Build;
import android.os.Parcel;
import android.os.ServiceManager;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.BatteryStatsImpl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.lorreren.android.sdk.support.Logger;

/**
 * 从BatteryStats服务中读取电池信息的公有类
 */
public final class BatteryStatsReader {

	private IBatteryStats batteryStatsService;

	/**
	 * 缓存的电池统计数据
	 */
	public static BatteryStatsImpl batteryStats;

	public BatteryStatsReader() {
		// Looks up the service registered as "batteryinfo"; if none is found the field stays null
		// and getBatteryStats returns null without trying.
		batteryStatsService = IBatteryStats.Stub.asInterface(ServiceManager
				.getService("batteryinfo"));
	}

	/** 读取电池统计数据，失败时返回null */
	public final BatteryStatsImpl getBatteryStats() {
		BatteryStatsImpl batteryStats = null;
		try {
			if (batteryStatsService != null) {
				// getStatistics returns marshalled Parcel bytes, so they are copied into a fresh
				// Parcel and the position is rewound to 0; without the rewind createFromParcel
				// would start reading at the end of the data.
				byte[] data = batteryStatsService.getStatistics();
				Parcel parcel = Parcel.obtain();
				BatteryStatsImpl stat;
				try {
					parcel.unmarshall(data, 0, data.length);
					parcel.setDataPosition(0);

					stat = BatteryStatsImpl.CREATOR
							.createFromParcel(parcel);
				} finally {
					parcel.recycle();
				}
				batteryStats = stat;
				boolean deprecatedAPI = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1);
				if (deprecatedAPI) {
					batteryStats.distributeWorkLocked(0);
				}
			}

		} catch (Exception e) {
			if(Logger.verbose){
				e.printStackTrace();
			}
		} catch (Error e) {
			if(Logger.verbose){
				e.printStackTrace();
			}
		}
		return batteryStats;
	}
	 /**
	  * Each byte is ORed with 0x100 so toHexString always gives three digits, and substring(1)
	  * keeps the last two: 0x0A becomes "10a", then "0a". The 16-byte digest therefore yields 32
	  * lowercase characters.
	  */
	 public static String md5(String string) {
	        try {
	            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
	            digest.update(string.getBytes());
	            byte messageDigest[] = digest.digest();

	            StringBuffer hexString = new StringBuffer();
	            for (int i = 0; i < messageDigest.length; i++)
	                hexString.append(Integer.toHexString(0x100 | (0xFF & messageDigest[i])).substring(1));
	            return hexString.toString();
	        } catch (NoSuchAlgorithmException e) {
	        	e.printStackTrace();
	        }
	        return "";
	    }

}
