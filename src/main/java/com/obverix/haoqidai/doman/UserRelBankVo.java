/*
 * Holds a bound bank's address, code and name and makes them Parcelable. writeToParcel writes the
 * three Strings as address, code, name. CREATOR reads them back into a fresh instance in that same
 * order.
 */
package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 绑卡银行信息
 *
 */

public class UserRelBankVo implements Parcelable {
    /**
     * There is no explicit constructor, so CREATOR uses the implicit public one and then assigns
     * these fields directly.
     */
    String relOrgAddress; //银行地址
    String relOrgCode; //银行代码
    String relOrgName; //银行名称

    public String getRelOrgAddress() {
        return relOrgAddress;
    }

    public void setRelOrgAddress(String relOrgAddress) {
        this.relOrgAddress = relOrgAddress;
    }

    public String getRelOrgCode() {
        return relOrgCode;
    }

    public void setRelOrgCode(String relOrgCode) {
        this.relOrgCode = relOrgCode;
    }

    public String getRelOrgName() {
        return relOrgName;
    }

    public void setRelOrgName(String relOrgName) {
        this.relOrgName = relOrgName;
    }

    /**
     * Returns 0 because the parcel carries only Strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relOrgAddress);
        dest.writeString(relOrgCode);
        dest.writeString(relOrgName);
    }

    public static final Creator<UserRelBankVo> CREATOR = new Creator<UserRelBankVo>() {
        @Override
        public UserRelBankVo createFromParcel(Parcel source) {
            UserRelBankVo vo = new UserRelBankVo();
            vo.relOrgAddress = source.readString();
            vo.relOrgCode = source.readString();
            vo.relOrgName = source.readString();
            return vo;
        }

        @Override
        public UserRelBankVo[] newArray(int size) {
            return new UserRelBankVo[size];
        }
    };
}
