/*
 * Holds one bank card's details and can travel between components as a Parcelable. writeToParcel
 * and CREATOR must list the fields in exactly the same order because parcel values are positional;
 * booleans go through as ints. getCardNo returns a masked tail for display while getCardAllNo
 * returns the stored number, and getBankCardTypeString turns the numeric card type into a label.
 */
package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardBean implements Parcelable {

    //卡id
    private String cardId;

    //银行名称
    private String bankName;

    //银行图片链接
    private String bankImgAddress;

    //1储蓄卡,2信用卡
    private String cardType;

    //卡号
    private String cardNo;

    //姓名
    private String name;

    //是否默认卡
    private boolean defaultFlag;

    private boolean autoDeduct;

    //银行机构码
    private String bankOrgCode;

    /**
     * Both start as empty strings rather than null; fundType has no setter here and is not written
     * to the parcel, so a parcelled copy keeps the empty default.
     */
    private String payLimit = "";
    private String fundType = "";

    //银行预留手机号
    private String bankMobileNo;

    public boolean isAutoDeduct() {
        return autoDeduct;
    }

    public void setAutoDeduct(boolean autoDeduct) {
        this.autoDeduct = autoDeduct;
    }

    /**
     * Parses cardType with Integer.valueOf, so a null or non-numeric type throws
     * NumberFormatException; 1 and 2 map to their labels and any other number returns cardType
     * unchanged, such as "3" giving "3".
     */
    public String getBankCardTypeString(){
        String ret = cardType;
        switch (Integer.valueOf(cardType)){
            case 1:
                ret = "储蓄卡";
                break;
            case 2:
                ret = "信用卡";
                break;
        }
        return ret;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankImgAddress() {
        return bankImgAddress;
    }

    public void setBankImgAddress(String bankImgAddress) {
        this.bankImgAddress = bankImgAddress;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * Numbers longer than four chars become 尾号 plus the last four, so "123456789" gives "尾号6789";
     * null or four chars or fewer come back as stored.
     */
    public String getCardNo() {
        if (this.cardNo != null && this.cardNo.length() > 4)
            return "尾号" + this.cardNo.substring(this.cardNo.length() - 4);
        return cardNo;
    }

    /**
     * Returns the unmasked number, unlike getCardNo.
     */
    public String getCardAllNo() {
        return this.cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFundType() {
        return fundType;
    }

    public void setPayLimit(String payLimit) {
        this.payLimit = payLimit;
    }

    public String getPayLimit() {
        return payLimit;
    }

    public boolean isDefault() {
        return defaultFlag;
    }

    public void setDefault(boolean isDefaultCard) {
        this.defaultFlag = isDefaultCard;
    }

    public String getBankOrgCode() {
        return bankOrgCode;
    }

    public void setBankOrgCode(String bankOrgCode) {
        this.bankOrgCode = bankOrgCode;
    }

    public String getBankMobileNo() {
        return bankMobileNo;
    }

    public void setBankMobileNo(String bankMobileNo) {
        this.bankMobileNo = bankMobileNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankImgAddress);
        dest.writeString(cardType);
        dest.writeString(cardNo);
        dest.writeString(name);
        dest.writeInt(defaultFlag ? 1 : 0);
        dest.writeString(cardId);
        dest.writeInt(autoDeduct ? 1 : 0);
        dest.writeString(bankOrgCode);
        dest.writeString(bankMobileNo);
        dest.writeString(payLimit);
    }

    public static final Parcelable.Creator<BankCardBean> CREATOR = new Parcelable.Creator<BankCardBean>() {
        @Override
        public BankCardBean createFromParcel(Parcel in) {
            BankCardBean bankCardBean = new BankCardBean();
            bankCardBean.setBankName(in.readString());
            bankCardBean.setBankImgAddress(in.readString());
            bankCardBean.setCardType(in.readString());
            bankCardBean.setCardNo(in.readString());
            bankCardBean.setName(in.readString());
            // Only 1 reads back as true; any other int gives false.
            bankCardBean.setDefault(in.readInt() == 1 ? true : false);
            bankCardBean.setCardId(in.readString());
            bankCardBean.setAutoDeduct(in.readInt() == 1 ? true : false);
            bankCardBean.setBankOrgCode(in.readString());
            bankCardBean.setBankMobileNo(in.readString());
            bankCardBean.setPayLimit(in.readString());
            return bankCardBean;
        }

        @Override
        public BankCardBean[] newArray(int size) {
            return new BankCardBean[size];
        }
    };
}
