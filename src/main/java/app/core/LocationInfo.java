/*
 * Plain holder for a position's coordinates, place names, description and a location type code.
 * The copy constructor copies every field, and toString writes all of them into one
 * brace-delimited line. The place-name, description and type fields are package-private, so only
 * code in the same package can set them.
 */
package app.core;

/**
 * LocationInfo实体类
 */
public final class LocationInfo {
	/** 纬度 */
	public double latitude;
	/** 经度 */
	public double longitude;
	/** 省 */
	String province;
	/** 城市 */
	String city;
	/** 国家 */
	String country;
	/** 地址信息 */
	String address;
	/** 位置描述 */
	String description;
	/** 位置定位类型 */
	int locType;
	
	public LocationInfo() {}
	
	/**
	 * The strings are shared by reference, which leaves the copy unaffected by later reassignment
	 * on the source.
	 */
	public LocationInfo(LocationInfo info) {
		latitude = info.latitude;
		longitude = info.longitude;
		province = info.province;
		city = info.city;
		country = info.country;
		address = info.address;
		description = info.description;
		locType = info.locType;
	}
	
	/** 获得纬度 */
	public double getLatitude() {
		return latitude;
	}
	
	/** 获得经度 */
	public double getLongitude() {
		return longitude;
	}
	
	/** 输出位置信息 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Location").append(":{latitude:").append(latitude).append(",longitude:").append(longitude).append(",country:").
		append(country).append(",province:").append(province).append(",city:").append(city).append(",address:").append(address).
		append(",description:").append(description).append(",locType:").append(locType).append("}");
		return sb.toString();
	}
}
