/*
 * A plain holder for one loan's repayment state: its identifiers, status text, amount, unpaid
 * balance, rates, dates, period numbers, the current period's payment and overdue days. It has no
 * constructor or logic, so numbers start at 0 and strings at null until a setter fills them.
 */
package com.obverix.haoqidai.doman;

public class RepaymentItemBean {

	/**
	 * A period number here, unlike RepaymentBeanDetail, where currentPeriods is a whole
	 * RepaymentPlanItem.
	 */
	private int currentPeriods; //当前期数
	private String currentRepayDate;//本期应还款日
	private double dayLoanRate;//日借款利率
	/**
	 * Amounts and rates in this bean are doubles, unlike the BigDecimal totals in
	 * RepaymentBeanDetail, so moving a value between them needs a conversion such as
	 * BigDecimal.valueOf.
	 */
	private double loanAmt;//借款金额
	private double loanBalance;//借款未归还金额
	private String loanEndDate;//借款结束时间
	private double loanRate;//借款利率
	private String loanSerialNo;//借款流水号
	private String loanStatus;
	private String loanStatusDesc;
	/**
	 * Kept as a string, so it has to be parsed before any day arithmetic.
	 */
	private String overdueDay;//逾期天数
	private double periodsPay;//本期需要还多少钱
	private String reyPaymentType;
	private int totalPeriods;//总共期数	
	public int getCurrentPeriods() {
		return currentPeriods;
	}
	public void setCurrentPeriods(int currentPeriods) {
		this.currentPeriods = currentPeriods;
	}
	public String getCurrentRepayDate() {
		return currentRepayDate;
	}
	public void setCurrentRepayDate(String currentRepayDate) {
		this.currentRepayDate = currentRepayDate;
	}
	public double getDayLoanRate() {
		return dayLoanRate;
	}
	public void setDayLoanRate(double dayLoanRate) {
		this.dayLoanRate = dayLoanRate;
	}
	public double getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(double loanAmt) {
		this.loanAmt = loanAmt;
	}
	public double getLoanBalance() {
		return loanBalance;
	}
	public void setLoanBalance(double loanBalance) {
		this.loanBalance = loanBalance;
	}
	public String getLoanEndDate() {
		return loanEndDate;
	}
	public void setLoanEndDate(String loanEndDate) {
		this.loanEndDate = loanEndDate;
	}
	public double getLoanRate() {
		return loanRate;
	}
	public void setLoanRate(double loanRate) {
		this.loanRate = loanRate;
	}
	public String getLoanSerialNo() {
		return loanSerialNo;
	}
	public void setLoanSerialNo(String loanSerialNo) {
		this.loanSerialNo = loanSerialNo;
	}
	public String getLoanStatus() {
		return loanStatus;
	}
	public void setLoanStatus(String loanStatus) {
		this.loanStatus = loanStatus;
	}
	public String getLoanStatusDesc() {
		return loanStatusDesc;
	}
	public void setLoanStatusDesc(String loanStatusDesc) {
		this.loanStatusDesc = loanStatusDesc;
	}
	public String getOverdueDay() {
		return overdueDay;
	}
	public void setOverdueDay(String overdueDay) {
		this.overdueDay = overdueDay;
	}
	public double getPeriodsPay() {
		return periodsPay;
	}
	public void setPeriodsPay(double periodsPay) {
		this.periodsPay = periodsPay;
	}
	public String getReyPaymentType() {
		return reyPaymentType;
	}
	public void setReyPaymentType(String reyPaymentType) {
		this.reyPaymentType = reyPaymentType;
	}
	public int getTotalPeriods() {
		return totalPeriods;
	}
	public void setTotalPeriods(int totalPeriods) {
		this.totalPeriods = totalPeriods;
	}
	
	
}
