/*
 * Carries an overdue summary: the list of affected loans plus the remaining principal, normal,
 * penalty and overdue fees, and a total, all as Strings.
 */
package com.obverix.haoqidai.doman;

import java.util.List;

public class OverdueInfo {
	/**
	 * Unlike the lists in LoanInfo this one has no initialiser, so getLoanList returns null until
	 * setLoanList is called.
	 */
	private List<LoanDetailInfo> loanList;// 所有借款信息
	private String surplusPrincipal;// 剩余本金
	private String normalFee;// 正常待还
	private String renegeFee;// 违约金额
	private String overdueFee;// 逾期费
	/**
	 * Nothing here adds the fee fields up, and total is stored exactly as given.
	 */
	private String total;// 总计
	
	
	
	
	public String getSurplusPrincipal() {
		return surplusPrincipal;
	}
	public void setSurplusPrincipal(String surplusPrincipal) {
		this.surplusPrincipal = surplusPrincipal;
	}
	public String getNormalFee() {
		return normalFee;
	}
	public void setNormalFee(String normalFee) {
		this.normalFee = normalFee;
	}
	public String getRenegeFee() {
		return renegeFee;
	}
	public void setRenegeFee(String renegeFee) {
		this.renegeFee = renegeFee;
	}
	public String getOverdueFee() {
		return overdueFee;
	}
	public void setOverdueFee(String overdueFee) {
		this.overdueFee = overdueFee;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public List<LoanDetailInfo> getLoanList() {
		return loanList;
	}
	public void setLoanList(List<LoanDetailInfo> loanList) {
		this.loanList = loanList;
	}

	
	
}
