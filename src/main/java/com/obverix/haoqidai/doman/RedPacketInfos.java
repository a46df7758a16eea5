/*
 * Wraps a list of RedPacketInfo entries so the whole list can travel through a Parcel. The list is
 * written as a typed list and rebuilt with RedPacketInfo.CREATOR.
 */
package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RedPacketInfos implements Parcelable {

    /**
     * The list starts empty, but setCashBonusList can store null. In that case writeTypedList
     * records a null list and createTypedArrayList returns null on the reading side.
     */
    private List<RedPacketInfo> cashBonusList = new ArrayList<>();

    public List<RedPacketInfo> getCashBonusList() {
        return cashBonusList;
    }

    public void setCashBonusList(List<RedPacketInfo> cashBonusList) {
        this.cashBonusList = cashBonusList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.cashBonusList);
    }

    public RedPacketInfos() {
    }

    protected RedPacketInfos(Parcel in) {
        this.cashBonusList = in.createTypedArrayList(RedPacketInfo.CREATOR);
    }

    public static final Parcelable.Creator<RedPacketInfos> CREATOR = new Parcelable.Creator<RedPacketInfos>() {
        @Override
        public RedPacketInfos createFromParcel(Parcel source) {
            return new RedPacketInfos(source);
        }

        @Override
        public RedPacketInfos[] newArray(int size) {
            return new RedPacketInfos[size];
        }
    };
}
