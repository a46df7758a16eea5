// Stand-in for the Baidu location SDK (LocationClientOption): the settings the LocationClient stand-in follows.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		/** GPS and network providers. */
		Hight_Accuracy,
		/** Network provider only. */
		Battery_Saving
	}

	LocationMode locationMode = LocationMode.Hight_Accuracy;
	/** "bd09ll", "gcj02" or "wgs84"; the coordinates of each fix are given in this system. */
	String coorType = "gcj02";
	boolean needAddress;
	boolean needLocationDescribe;
	boolean needDeviceDirect;
	boolean locationNotify;
	boolean ignoreKillProcess = true;
	boolean needPoiList;
	boolean ignoreCacheException = true;
	/** 0: one fix per start; 1000 ms or more: a fix every scanSpan ms until stop. */
	int scanSpan;
	int timeOut = 12000;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
		this.needLocationDescribe = needLocationDescribe;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setIsNeedLocationPoiList(boolean needPoiList) {
		this.needPoiList = needPoiList;
	}

	public void SetIgnoreCacheException(boolean ignoreCacheException) {
		this.ignoreCacheException = ignoreCacheException;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
