/*
 * Collects a flat snapshot of phone, SIM, network, CPU, storage, battery, sensor and
 * build-property values, each written through its own setter, and toJson turns the listed fields
 * into one JSON string keyed by the field names. Setters only store the value without checks, so
 * whatever a caller passes is what gets sent. Strings start as "" and numbers or booleans as 0 or
 * false, so fields never set still appear with those defaults.
 */
package cn.lorreren.android.sdk.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import cn.lorreren.android.sdk.support.Logger;

/**
 * 设备信息实体类
 */
public class DeviceInfo implements Serializable{

	/**
	 * A fixed serialVersionUID stops Java serialisation from deriving one from the class layout,
	 * so earlier serialised instances still load after compatible changes such as added setters.
	 */
	private static final long serialVersionUID = -7613213628546340754L;

	/**
	 * phoneType is whatever int the caller passes; nothing here or in toJson maps it to a name.
	 */
	private int phoneType;// Phone类型

	/**
	 * A string setter given null makes toJson omit that key, because JSONObject.put with a null
	 * value removes the mapping instead of storing it.
	 */
	private String phoneNumber = "";// 电话号码

	private String carrier = "";// 移动网络运营商名字

	private String cellLocation = "";// 基站定位信息

	private String countryIso = "";// ISO国家代码

	private String simOperator = "";// SIM卡运营商

	private String firmVersion = ""; // 移动设备软件版本

	private String simSerial = ""; // SIM卡序列号

	private String subscriberID = ""; // 用户唯一标识，对于GSM手机为IMSI

	private String imei = "";// 手机标志码
	private String udid = "";// 设备唯一编号

	private int sdkVersion;// 系统SDK版本

	/**
	 * No setter writes fmVersion, so toJson always emits this constant.
	 */
	private String fmVersion = "v1.1.0";// fm版本
	
	private String deviceName = "";// 设备名字

	private String deviceId = "";// 设备ID

	private String display = ""; // android build的显示属性

	private String model = ""; // 设备型号

	private String product = ""; // 产品名

	private String cpuType = ""; // CPU型号

	private String cpuSpeed = ""; // CPU速度

	private String cpuHardware = ""; // CPU硬件型号

	private String cpuSerial = ""; // CPU硬件序列号

	private String screenRes = ""; // 屏幕分辨率

	private String totalStorage = ""; // 存储空间

	private String deviceConfig = ""; // 设备配置

	private String musicHash = ""; // 音乐哈希

	/**
	 * upTime and bootTime are separate longs set independently; no unit conversion happens here,
	 * so they reach the JSON in whatever unit the caller used.
	 */
	private long upTime; // 开机至今的时间

	private long bootTime; // 开机时间

	private String wifiMac = ""; // WiFi Mac 地址
	
	private String wifiIp = ""; // WiFi IP 地址

	/**
	 * gateway is an int, so toJson sends a number rather than a dotted address string.
	 */
	private int gateway;	// 网关

	private String blueMac = ""; // 蓝牙 Mac 地址

	/**
	 * cellMac and cellIp have no setter and stay empty in the JSON.
	 */
	private String cellMac = ""; // 移动网络 Mac 地址

	private String cellIp = ""; // 移动网络 IP 地址

	/**
	 * No setter changes os, so it is always "Android" in the output.
	 */
	private String os = "Android"; // 操作系统名

	private String VMAppsList = ""; // 虚拟机应用列表
	
	/**
	 * Holds text, not a flag: toJson writes whatever string the setter received.
	 */
	private String isFileExist = "";// 存在的模拟器文件

	private String batteryStatus = "";// 电池状态
	
	private int batteryLevel;// 电池剩余电量
	
	/**
	 * Stays false until setBatteryUsage is called, so an unset value reads the same as unavailable
	 * stats.
	 */
	private boolean isBatteryUsage;// 电池统计数据是否可用
	
	private String sensorList = "";// 传感器列表
	
	private long activeTime;// 活动时间
	
	private long initTime;// 初始化时间

	private String brand = "";// brand

	private String hardware = "";// hardware

	private String host = "";// host

	private String tags = "";// tags

	private String voiceMail = "";// 语音邮件号码

	private String ro_device = "" ;// ro.product.device信息
	
	private String ro_model = "" ;// ro.product.model信息
	
	private String ro_name = "" ;// ro.product.name信息

	public final void setCpuSerial(String aCpuSerial) {
		this.cpuSerial = aCpuSerial;
	}

	public final void setScreenRes(String screenRes) {
		this.screenRes = screenRes;
	}

	public final void setTotalStorage(String totalStorage) {
		this.totalStorage = totalStorage;
	}

	public final void setDeviceConfig(String deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

	public final void setMusicHash(String musicHash) {
		this.musicHash = musicHash;
	}

	public final void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}

	public final void setWifiIp(String wifiIp) {
		this.wifiIp = wifiIp;
	}

	public final void setBlueMac(String blueMac) {
		this.blueMac = blueMac;
	}

	/**
	 * deviceId, imei and udid are separate fields with separate JSON keys; setting one leaves the
	 * others unchanged.
	 */
	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * No range check: a level of -1 or above 100 is stored and sent unchanged.
	 */
	public final void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public final void setInitTime(long initTime) {
		this.initTime = initTime;
	}

	/**
	 * setRoDevice, setRoModel and setRoName write ro_device, ro_model and ro_name, whose JSON keys
	 * keep the underscores rather than the dotted property names.
	 */
	public final void setRoDevice(String ro_device) {
		this.ro_device = ro_device;
	}

	public final void setBatteryUsage(boolean isBatteryUsage) {
		this.isBatteryUsage = isBatteryUsage;
	}

	public final void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public final void setUpTime(long upTime) {
		this.upTime = upTime;
	}

	public final void setRoModel(String ro_model) {
		this.ro_model = ro_model;
	}

	public final void setGateway(int gateway) {
		this.gateway = gateway;
	}

	public final void setActiveTime(long activeTime) {
		this.activeTime = activeTime;
	}

	public final void setRoName(String ro_name) {
		this.ro_name = ro_name;
	}

	public final void setBootTime(long bootTime) {
		this.bootTime = bootTime;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	/**
	 * Builds a fresh JSONObject on each call, so the string reflects the fields at that moment and
	 * later setter calls need another toJson. Every key equals its field name, keeping spellings
	 * such as VMAppsList and subscriberID. On JSONException the partly filled object is dropped
	 * and "" is returned, so callers must treat an empty string as failure.
	 */
	public final String toJson() {
		JSONObject searchParam = new JSONObject();
		try {
			searchParam.put("sdkVersion", sdkVersion);
			searchParam.put("carrier", carrier);
			searchParam.put("cellLocation", cellLocation);
			searchParam.put("countryIso", countryIso);
			searchParam.put("phoneType", phoneType);
			searchParam.put("simOperator", simOperator);
			searchParam.put("firmVersion", firmVersion);
			searchParam.put("simSerial", simSerial);
			searchParam.put("subscriberID", subscriberID);
			searchParam.put("phoneNumber", phoneNumber);
			searchParam.put("imei", imei);
			searchParam.put("udid", udid);
			searchParam.put("fmVersion", fmVersion);
			searchParam.put("deviceName", deviceName);
			searchParam.put("deviceId", deviceId);
			searchParam.put("display", display);
			searchParam.put("model", model);
			searchParam.put("product", product);
			searchParam.put("cpuType", cpuType);
			searchParam.put("cpuSpeed", cpuSpeed);
			searchParam.put("cpuHardware", cpuHardware);
			searchParam.put("cpuSerial", cpuSerial);
			searchParam.put("screenRes", screenRes);
			searchParam.put("totalStorage", totalStorage);
			searchParam.put("deviceConfig", deviceConfig);
			searchParam.put("musicHash", musicHash);
			// Longs, ints and booleans go in as JSON numbers and true/false, so receivers get
			// typed values rather than strings for these keys.
			searchParam.put("upTime", upTime);
			searchParam.put("bootTime", bootTime);
			searchParam.put("wifiMac", wifiMac);
			searchParam.put("wifiIp", wifiIp);
			searchParam.put("gateway", gateway);
			searchParam.put("blueMac", blueMac);
			searchParam.put("cellMac", cellMac);
			searchParam.put("cellIp", cellIp);
			searchParam.put("os", os);
			searchParam.put("VMAppsList", VMAppsList);
			searchParam.put("batteryStatus", batteryStatus);
			searchParam.put("batteryLevel", batteryLevel);
			searchParam.put("isBatteryUsage", isBatteryUsage);
			searchParam.put("sensorList", sensorList);
			searchParam.put("initTime", initTime);
			searchParam.put("isFileExist", isFileExist);
			searchParam.put("brand", brand);
			searchParam.put("hardware", hardware);
			searchParam.put("host", host);
			searchParam.put("tags", tags);
			searchParam.put("voiceMail", voiceMail);

			searchParam.put("ro_device", ro_device);
			searchParam.put("ro_model", ro_model);
			searchParam.put("ro_name", ro_name);

			return searchParam.toString();
		} catch (JSONException e) {
			if(Logger.verbose){				
				e.printStackTrace();
			}
		}
		return "";
	}

	public final void setHardware(String hardware) {
		this.hardware = hardware;
	}

	public final void setTags(String tags) {
		this.tags = tags;
	}

	public final void setVoiceMail(String voiceMail) {
		this.voiceMail = voiceMail;
	}

	public final void setIsFileExist(String isFileExist){
		this.isFileExist = isFileExist;
	}
	
	public final void setSensorList(String sensorList) {
		this.sensorList = sensorList;
	}

	public final void setBatteryStatus(String b_status) {
		this.batteryStatus = b_status;
	}

	public final void setVMAppsList(String pSAppsList) {
		this.VMAppsList = pSAppsList;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public final void setCellLocation(String cellLocation) {
		this.cellLocation = cellLocation;
	}

	public final void setCountryIso(String countryIso) {
		this.countryIso = countryIso;
	}

	public final void setSimOperator(String simOperator) {
		this.simOperator = simOperator;
	}

	public final void setFirmVersion(String firmVersion) {
		this.firmVersion = firmVersion;
	}

	public final void setSimSerial(String simSerial) {
		this.simSerial = simSerial;
	}

	/**
	 * The setter name ends in Id while the field and JSON key use subscriberID.
	 */
	public final void setSubscriberId(String p) {
		this.subscriberID = p;
	}

	public final void setPhoneNumber(String p) {
		this.phoneNumber = p;
	}

	public final void setDisplay(String display) {
		this.display = display;
	}

	public final void setHost(String host) {
		this.host = host;
	}

	public final void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public final void setProduct(String pduct) {
		this.product = pduct;
	}

	public final void setImei(String imei) {
		this.imei = imei;
	}
	public final void setUdid(String udid) {
		this.udid = udid;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final void setCpuType(String p) {
		this.cpuType = p;
	}

	public final void setCpuSpeed(String s) {
		this.cpuSpeed = s;
	}

	public final void setCpuHardware(String hcpu) {
		this.cpuHardware = hcpu;
	}

}
