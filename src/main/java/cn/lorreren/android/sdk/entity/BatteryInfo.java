package cn.lorreren.android.sdk.entity;

/**
 * 电池信息实体类
 */
public class BatteryInfo {

}
