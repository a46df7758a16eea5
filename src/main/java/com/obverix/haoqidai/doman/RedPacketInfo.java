/*
 * Describes one reward entry with its amount, name, type, status and expiry, and implements
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor form a pair that must write and read the same fields in the same order. CREATOR is
 * the entry point Android uses to reach that constructor.
 */
package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包信息
 */

public class RedPacketInfo implements Parcelable {

    private String activationCondition;//激活条件
    private String awardStatus;//当前状态
    /**
     * The only non-String field. It is written and read last in the parcel even though it is
     * declared third.
     */
    private long awardNo;
    private String awardAmt;//奖励金额
    private String awardName;//奖励名称
    private String awardType;//奖励类型
    private String expireDate;//有效时间
    private String status;

    public String getActivationCondition() {
        return activationCondition;
    }

    public void setActivationCondition(String activationCondition) {
        this.activationCondition = activationCondition;
    }

    public String getAwardStatus() {
        return awardStatus;
    }

    public void setAwardStatus(String awardStatus) {
        this.awardStatus = awardStatus;
    }

    public String getAwardAmt() {
        return awardAmt;
    }

    public void setAwardAmt(String awardAmt) {
        this.awardAmt = awardAmt;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardType() {
        return awardType;
    }

    public void setAwardType(String awardType) {
        this.awardType = awardType;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getAwardNo() {
        return awardNo;
    }

    public void setAwardNo(long awardNo) {
        this.awardNo = awardNo;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven Strings and then one long. If writeLong were moved before the status string
     * without changing the constructor, every read from status onward would be misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activationCondition);
        dest.writeString(this.awardStatus);
        dest.writeString(this.awardAmt);
        dest.writeString(this.awardName);
        dest.writeString(this.awardType);
        dest.writeString(this.expireDate);
        dest.writeString(this.status);
        dest.writeLong(this.awardNo);
    }

    /**
     * The public no-arg constructor leaves the Strings null and awardNo zero, for use where values
     * arrive through the setters.
     */
    public RedPacketInfo() {
    }

    protected RedPacketInfo(Parcel in) {
        this.activationCondition = in.readString();
        this.awardStatus = in.readString();
        this.awardAmt = in.readString();
        this.awardName = in.readString();
        this.awardType = in.readString();
        this.expireDate = in.readString();
        this.status = in.readString();
        this.awardNo = in.readLong();
    }

    /**
     * Android looks up this public static field by name to rebuild instances, and newArray sizes
     * arrays for typed array reads.
     */
    public static final Parcelable.Creator<RedPacketInfo> CREATOR = new Parcelable.Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel source) {
            return new RedPacketInfo(source);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };
}
