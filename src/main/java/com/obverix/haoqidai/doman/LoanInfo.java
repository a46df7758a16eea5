/*
 * Gathers what is offered for a new loan: a credit limit object, the daily rate, the product code,
 * the period limit, and lists of choosable periods, repayment banks, repayment types and purposes.
 * Each list field starts as an empty ArrayList, so a fresh instance returns empty lists rather
 * than null unless a setter is given null. The setters store the given list reference directly, so
 * later changes to that list show through the getters.
 */
package com.obverix.haoqidai.doman;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款信息
 */
public class LoanInfo {
    private CreditInfo limit;// 借款额度信息
    private String dayInterest;// 日利率
    private String productCode;// 产品代码
    /**
     * Held as an int flag rather than a boolean, and the class does not check which values are
     * allowed.
     */
    private int supportFeeFirstRepay;// 是否投顾费随首期还
    private int periodsLimit;// 可借期数
    /**还款方式描述*/
    private String reyPaymentTypeDesc;
    private List<LoanPeriod> loanPeriods = new ArrayList<LoanPeriod>();// 所有可借期数信息
    private List<BankCardBean> banks = new ArrayList<BankCardBean>();// 支持还款银行信息
    private List<LoanPurpose> loanPurose=new ArrayList<>();//借款用途
    /**
     * A plain int, so an unset rate type reads as zero.
     */
    private int  rateType;//利率类型

    public int getSupportFeeFirstRepay() {
        return supportFeeFirstRepay;
    }

    public void setSupportFeeFirstRepay(int supportFeeFirstRepay) {
        this.supportFeeFirstRepay = supportFeeFirstRepay;
    }

    public int getPeriodsLimit() {
        return periodsLimit;
    }

    public void setPeriodsLimit(int periodsLimit) {
        this.periodsLimit = periodsLimit;
    }

    public List<LoanPeriod> getLoanPeriods() {
        return loanPeriods;
    }

    public void setLoanPeriods(List<LoanPeriod> loanPeriods) {
        this.loanPeriods = loanPeriods;
    }

    public List<BankCardBean> getBanks() {
        return banks;
    }

    public void setBanks(List<BankCardBean> banks) {
        this.banks = banks;
    }

    public List<RepayTypeList> getRepayTypeList() {
        return repayTypeList;
    }

    public void setRepayTypeList(List<RepayTypeList> repayTypeList) {
        this.repayTypeList = repayTypeList;
    }
    public List<LoanPurpose> getLoanPurose() {
        return loanPurose;
    }

    public void setLoanPurose(List<LoanPurpose> loanPurose) {
        this.loanPurose = loanPurose;
    }

    public CreditInfo getLimit() {
        return limit;
    }

    public void setLimit(CreditInfo limit) {
        this.limit = limit;
    }

    public String getDayInterest() {
        return dayInterest;
    }

    public void setDayInterest(String dayInterest) {
        this.dayInterest = dayInterest;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    /**
     * Declared after its accessors but still initialised with the other fields during
     * construction, so getRepayTypeList does not return null before a setter runs.
     */
    private List<RepayTypeList> repayTypeList = new ArrayList<RepayTypeList>();//支持的还款方式

    public String getReyPaymentTypeDesc() {
        return reyPaymentTypeDesc;
    }

    public void setReyPaymentTypeDesc(String reyPaymentTypeDesc) {
        this.reyPaymentTypeDesc = reyPaymentTypeDesc;
    }

    public int getRateType() {
        return rateType;
    }

    public void setRateType(int rateType) {
        this.rateType = rateType;
    }

}
