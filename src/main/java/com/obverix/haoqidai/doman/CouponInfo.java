/*
 * Holds one coupon's details, including a checked flag used for selection, and can be passed
 * between components as a Parcelable. writeToParcel writes the sixteen fields in a fixed order and
 * the protected Parcel constructor, reached through CREATOR, reads them back in that same order,
 * so adding or moving a field means changing both together. Amounts and dates are kept as strings
 * with no parsing, and awardPoolId is the only numeric field. The no-arg constructor leaves every
 * string null, awardPoolId 0 and isCheckCoupon false.
 */
package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponInfo implements Parcelable {
    //面值
    private String awardAmt;
    //优惠券描述
    private String awardMemo;
    //优惠劵名称
    private String awardName;
    //优惠券编号
    private String awardNo;
    //奖池id
    private long awardPoolId;
    //优惠券类型
    private String awardType;
    //奖励单位
    private String awardUnit;
    //开始时间
    private String beginDate;
    //到期时间
    private String expireDate;
    //发放时间
    private String receiveDate;
    //优惠券状态
    private String status;
    //是否选中优惠券，默认未选中
    private boolean isCheckCoupon;
    //规则类型
    private String reduceType;
    //奖励状态
    private String awardStatus;
    //激活条件说明
    private String activationCondition;
    //优惠券名称2
    private String aliasName2;
    public String getAwardAmt() {
        return awardAmt;
    }

    public void setAwardAmt(String awardAmt) {
        this.awardAmt = awardAmt;
    }

    public String getAwardMemo() {
        return awardMemo;
    }

    public void setAwardMemo(String awardMemo) {
        this.awardMemo = awardMemo;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardNo() {
        return awardNo;
    }

    public void setAwardNo(String awardNo) {
        this.awardNo = awardNo;
    }

    public long getAwardPoolId() {
        return awardPoolId;
    }

    public void setAwardPoolId(long awardPoolId) {
        this.awardPoolId = awardPoolId;
    }

    public String getAwardType() {
        return awardType;
    }

    public void setAwardType(String awardType) {
        this.awardType = awardType;
    }

    public String getAwardUnit() {
        return awardUnit;
    }

    public void setAwardUnit(String awardUnit) {
        this.awardUnit = awardUnit;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }


    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getReceiveDate() {
        return receiveDate;
    }

    public void setReceiveDate(String receiveDate) {
        this.receiveDate = receiveDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCheckCoupon() {
        return isCheckCoupon;
    }

    /**
     * The setter is named setIsCheckCoupon while the getter is isCheckCoupon, so bean-style
     * lookups by name see the two as different properties.
     */
    public void setIsCheckCoupon(boolean checkCoupon) {
        isCheckCoupon = checkCoupon;
    }

    public String getReduceType() {
        return reduceType;
    }

    public void setReduceType(String reduceType) {
        this.reduceType = reduceType;
    }

    public String getAliasName2() {
        return aliasName2;
    }

    public void setAliasName2(String aliasName2) {
        this.aliasName2 = aliasName2;
    }

    public String getAwardStatus() {
        return awardStatus;
    }

    public void setAwardStatus(String awardStatus) {
        this.awardStatus = awardStatus;
    }

    public String getActivationCondition() {
        return activationCondition;
    }

    public void setActivationCondition(String activationCondition) {
        this.activationCondition = activationCondition;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.awardAmt);
        dest.writeString(this.awardMemo);
        dest.writeString(this.awardName);
        dest.writeString(this.awardNo);
        // awardPoolId is a long and must be read back with readLong at the same position or every
        // later field shifts.
        dest.writeLong(this.awardPoolId);
        dest.writeString(this.awardType);
        dest.writeString(this.awardUnit);
        dest.writeString(this.beginDate);
        dest.writeString(this.expireDate);
        dest.writeString(this.receiveDate);
        dest.writeString(this.status);
        // The boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isCheckCoupon ? (byte) 1 : (byte) 0);
        dest.writeString(this.reduceType);
        dest.writeString(this.aliasName2);
        dest.writeString(this.awardStatus);
        dest.writeString(this.activationCondition);
    }

    public CouponInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; any non-zero byte reads back as
     * checked.
     */
    protected CouponInfo(Parcel in) {
        this.awardAmt = in.readString();
        this.awardMemo = in.readString();
        this.awardName = in.readString();
        this.awardNo = in.readString();
        this.awardPoolId = in.readLong();
        this.awardType = in.readString();
        this.awardUnit = in.readString();
        this.beginDate = in.readString();
        this.expireDate = in.readString();
        this.receiveDate = in.readString();
        this.status = in.readString();
        this.isCheckCoupon = in.readByte()!=0;
        this.reduceType = in.readString();
        this.aliasName2 = in.readString();
        this.awardStatus = in.readString();
        this.activationCondition = in.readString();
    }

    /**
     * Delegates to the Parcel constructor, which keeps the read order in one place.
     */
    public static final Parcelable.Creator<CouponInfo> CREATOR = new Parcelable.Creator<CouponInfo>() {
        @Override
        public CouponInfo createFromParcel(Parcel source) {
            return new CouponInfo(source);
        }

        @Override
        public CouponInfo[] newArray(int size) {
            return new CouponInfo[size];
        }
    };
}
