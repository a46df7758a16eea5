/*
 * Android service whose binding hands each client a new UdidBinder that answers fmUdid queries.
 */
package cn.lorreren.android.sdk.entity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 向其他应用提供本地保存的fmUdid的服务
 */
public class FMUDID_service extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new UdidBinder(this);
	}
}
