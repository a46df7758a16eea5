/*
 * Settles this app's fmUdid. A value already in the private "fmUdid_prefs" preferences is reused.
 * Otherwise each installed service answering cn.lorreren.android.GETUDID is bound in turn and
 * asked for its stored id, and the answers are tallied in deviceIdCounts. The most frequent id, or
 * a fresh random hex id if none came back, is then saved. Control alternates between resolveUdid
 * and onServiceConnected, which unbinds and calls resolveUdid again.
 */
package cn.lorreren.android.sdk.entity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import cn.lorreren.android.sdk.support.Logger;

/**
 * 加载或生成设备唯一标识fmUdid，优先采用其他应用服务中出现次数最多的值，并保存到本地。
 */
public final class FmUdidManager implements ServiceConnection {

	/**
	 * 上下文
	 */
	private final Context mContext;

	/**
	 * 随机数
	 */
	private final Random random;

	/**
	 * ResolveInfo entries still to try; the head is removed before each bind, so the list shrinks
	 * by one per attempt.
	 */
	private List candidateServices;
	
	/**
	 * Non-empty id to number of services that returned it; package-private because
	 * UdidCountComparator reads it.
	 */
	Map deviceIdCounts;

	private final SharedPreferences prefs;

	/**
	 * 生成的设备id {@link FmUdidManager#loadOrCreateUdid(Context)}
	 */
	private static String cachedUdid = null;

	private FmUdidManager(Context aContext) {
		this.prefs = aContext.getSharedPreferences("fmUdid_prefs",
				Context.MODE_PRIVATE);
		this.mContext = aContext;
		this.random = new Random();
		this.deviceIdCounts = new HashMap();
	}

	/**
	 * 加载并创建设备id
	 * 
	 * @param aContext
	 */
	public static void loadOrCreateUdid(Context aContext) {
		FmUdidManager fmUdidManager = new FmUdidManager(aContext);

		cachedUdid = fmUdidManager.prefs.getString("fmUdid", null);
		if (cachedUdid == null) {
			Logger.logDebug("FmUDID", "本地未生成deviceId");
			// 查询其他应用中提供fmUdid的服务
			Intent intent = new Intent("cn.lorreren.android.GETUDID");
			PackageManager mapkgmngr = aContext.getPackageManager();

			fmUdidManager.candidateServices = mapkgmngr.queryIntentServices(
					intent, 0);
			Logger.logDebug("FmUDID",
					fmUdidManager.candidateServices.size() + " services matches FmUDID");

			// With no matching service the method returns here, leaving cachedUdid null and
			// nothing saved.
			if (fmUdidManager.candidateServices.size() == 0) {
				return;
			}
			Logger.logDebug("FmUDID", "查找其他Service中的Deviceid");
			fmUdidManager.resolveUdid();
		} else {
			Logger.logDebug("FmUDID", "get FmUDID: " + cachedUdid);
		}
	}

	/**
	 * 依次绑定候选服务获取deviceid，全部处理完后确定并保存设备id
	 */
	private void resolveUdid() {
		while (candidateServices.size() > 0) {

			Logger.logDebug("FmUDID", "Trying service "
							+ ((ResolveInfo) candidateServices.get(0)).loadLabel(mContext
									.getPackageManager()));
			try {
				ServiceInfo serviceInfo = ((ResolveInfo) candidateServices
						.get(0)).serviceInfo;

				Intent intent = new Intent();
				intent.setComponent(new ComponentName(
						serviceInfo.applicationInfo.packageName,
						serviceInfo.name));

				// Removing before binding means a failed bind or SecurityException moves on
				// instead of retrying the same entry forever.
				candidateServices.remove(0);
				// A successful bind ends this loop; the search resumes in onServiceConnected.
				if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
					return;
				}

			} catch (SecurityException e) {
				if(Logger.verbose){
					e.printStackTrace();
				}
			}
		}

		// 设置选择出现次数最多的deviceid
		if (!deviceIdCounts.isEmpty()) {
			// The comparator sorts by descending count, so firstKey is the top id; equal counts
			// compare as 0, so of {a:2, b:2} only one key survives.
			TreeMap sortedDeviceIdCounts = new TreeMap(new UdidCountComparator(this, (byte) 0));
			sortedDeviceIdCounts.putAll(deviceIdCounts);
			cachedUdid = (String) sortedDeviceIdCounts.firstKey();
		}

		if (cachedUdid == null) {
			cachedUdid = Settings.Secure.getString(
					mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// toString(16) drops leading zeros, so the two concatenated 64-bit halves can total
			// fewer than 32 characters.
			SecureRandom secureRandom = new SecureRandom();
			cachedUdid = new BigInteger(64, secureRandom).toString(16)
					+ new BigInteger(64, secureRandom).toString(16);
			Logger.logDebug("FmUDID", "Generating fmUDID ："+cachedUdid);

		}
		// commit writes synchronously, so UdidBinder in this app can serve the id as soon as this
		// returns.
		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("fmUdid", cachedUdid);
		editor.commit();
		Logger.logDebug("FmUDID", "保存diviceId到本地");

	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// 发送随机校验数，对方原样回写后再返回其保存的deviceid
			int code = random.nextInt();
			data.writeInt(code);

			service.transact(1, data, reply, 0);

			if (code == reply.readInt()) {
				String deviceid = reply.readString();
				Logger.logDebug("FmUDID", "获取到的deviceid：" + deviceid);
				if (deviceid != null) {
					if (!"".equals(deviceid)) {
						if (deviceIdCounts.containsKey(deviceid)) {
							Integer count = (Integer) deviceIdCounts.get(deviceid);
							deviceIdCounts.put(deviceid, count + 1);
						} else {
							deviceIdCounts.put(deviceid, 1);
						}
					}
				}
			}
		} catch (RemoteException e) {
			Logger.logInfo("FmUDID", "RemoteException: " + e.getMessage());
		} finally {
			data.recycle();
			reply.recycle();
		}

		// Unbinding first keeps at most one binding open while resolveUdid binds the next
		// candidate or finalises.
		mContext.unbindService(this);
		resolveUdid();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {

	}

}
