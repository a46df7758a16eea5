/*
 * Holds one instalment of a repayment schedule, with its sequence number, due date, amount and
 * status text, and makes it Parcelable. CREATOR builds a new instance with the no-arg constructor.
 * It then fills the fields directly, in the same order writeToParcel wrote them.
 */
package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 还款计划
 *
 */
public class RepaymentPlan implements Parcelable {
    /**
     * These fields are package-private, so classes in the same package can read and write them
     * without the accessors.
     */
    String seqNo; //期次
    String payDate; //还款日
    String periodTotal; //金额
    String statusDesc; //状态


    public String getPayDate() {
        return payDate;
    }

    public void setPayDate(String payDate) {
        this.payDate = payDate;
    }

    public String getPeriodTotal() {
        return periodTotal;
    }

    public void setPeriodTotal(String periodTotal) {
        this.periodTotal = periodTotal;
    }

    public String getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is seqNo, payDate, periodTotal, statusDesc, and createFromParcel reads in
        // exactly this order. Changing one side alone would swap values between fields.
        dest.writeString(seqNo);
        dest.writeString(payDate);
        dest.writeString(periodTotal);
        dest.writeString(statusDesc);
    }

    public static final Creator<RepaymentPlan> CREATOR = new Creator<RepaymentPlan>() {
        @Override
        public RepaymentPlan createFromParcel(Parcel source) {
            RepaymentPlan plan = new RepaymentPlan();
            plan.seqNo = source.readString();
            plan.payDate = source.readString();
            plan.periodTotal = source.readString();
            plan.statusDesc = source.readString();
            return plan;
        }

        @Override
        public RepaymentPlan[] newArray(int size) {
            return new RepaymentPlan[size];
        }
    };
}
