// Stand-in for the Baidu location SDK (BDLocation): one fix as the LocationClient stand-in reports it.
package com.baidu.location;

public class BDLocation {
	/** Fix from the GPS provider. */
	public static final int TypeGpsLocation = 61;
	/** No fix could be obtained (no provider, no permission or time out without a known position). */
	public static final int TypeCriteriaException = 62;
	/** The last known position, when no fresh fix arrived. */
	public static final int TypeCacheLocation = 65;
	/** Fix from the network provider. */
	public static final int TypeNetWorkLocation = 161;

	int locType = TypeCriteriaException;
	double latitude;
	double longitude;
	String coorType;
	String addrStr;
	String country;
	String province;
	String city;
	String locationDescribe;

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getLocationDescribe() {
		return locationDescribe;
	}
}
