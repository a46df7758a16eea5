/*
 * Binder handed out by FMUDID_service; for any transaction code it echoes the caller's first int,
 * then writes the fmUdid saved in this app's preferences, or null if none is stored.
 */
package cn.lorreren.android.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Parcel;

/**
 * 向查询方返回本地保存的设备id
 */
final class UdidBinder extends Binder {

	private FMUDID_service service;

	UdidBinder(FMUDID_service service) {
		super();
		this.service = service;
	}

	/**
	 * 回写请求中的校验数和本地保存的fmUdid
	 */
	@Override
	public final boolean onTransact(int code, Parcel data, Parcel reply,
			int flags) {
		// 获取sp
		SharedPreferences sp = service
				.getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
		reply.writeInt(data.readInt());
		reply.writeString(sp.getString("fmUdid", null));
		return true;
	}
}
