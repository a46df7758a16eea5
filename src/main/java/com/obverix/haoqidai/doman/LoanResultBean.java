package com.obverix.haoqidai.doman;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 借款结果(intent extra "loan_result")
 */
public class LoanResultBean implements Parcelable {
    String bankName;
    String bankCardNo;
    String principal;
    String monthRepayment;
    String total;
    String repaymentDay;

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public String getMonthRepayment() {
        return monthRepayment;
    }

    public void setMonthRepayment(String monthRepayment) {
        this.monthRepayment = monthRepayment;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRepaymentDay() {
        return repaymentDay;
    }

    public LoanResultBean() {
    }

    protected LoanResultBean(Parcel in) {
        bankName = in.readString();
        bankCardNo = in.readString();
        principal = in.readString();
        monthRepayment = in.readString();
        total = in.readString();
        repaymentDay = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankName);
        dest.writeString(bankCardNo);
        dest.writeString(principal);
        dest.writeString(monthRepayment);
        dest.writeString(total);
        dest.writeString(repaymentDay);
    }

    public static final Creator<LoanResultBean> CREATOR = new Creator<LoanResultBean>() {
        @Override
        public LoanResultBean createFromParcel(Parcel in) {
            return new LoanResultBean(in);
        }

        @Override
        public LoanResultBean[] newArray(int size) {
            return new LoanResultBean[size];
        }
    };
}
