/*
 * Holds one loan's display values, which are dates, amounts, the period count and the status. Each
 * is kept as a String with a plain getter and setter and no checks, so any formatting or parsing
 * happens outside this class.
 */
package com.obverix.haoqidai.doman;

/**
 * 借款期数信息
 */
public class LoanDetailInfo {

	/**
	 * Every field starts null until it is set. Callers reading amounts must parse the String
	 * themselves, and a null means the value was never supplied.
	 */
	private String loanDate;// 借款日期
	private String totalAmount;// 借款总额
	private String surplusPrincipal;// 剩余本金
	private String currentAmount;// 本期待还
	private String periods;// 期数
	private String repayDate;// 还款日
	private String loanStatus;// 借款状态

	public String getLoanDate() {
		return loanDate;
	}

	public void setLoanDate(String loanDate) {
		this.loanDate = loanDate;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public String getSurplusPrincipal() {
		return surplusPrincipal;
	}

	public void setSurplusPrincipal(String surplusPrincipal) {
		this.surplusPrincipal = surplusPrincipal;
	}

	public String getCurrentAmount() {
		return currentAmount;
	}

	public void setCurrentAmount(String currentAmount) {
		this.currentAmount = currentAmount;
	}

	public String getPeriods() {
		return periods;
	}

	public void setPeriods(String periods) {
		this.periods = periods;
	}

	public String getRepayDate() {
		return repayDate;
	}

	public void setRepayDate(String repayDate) {
		this.repayDate = repayDate;
	}

	public String getLoanStatus() {
		return loanStatus;
	}

	public void setLoanStatus(String loanStatus) {
		this.loanStatus = loanStatus;
	}
}
