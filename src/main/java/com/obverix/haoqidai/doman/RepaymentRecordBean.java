/*
 * Describes one repayment or loan record: its serial number, product, purpose, loan amount, payout
 * and repayment dates, card, amounts, fine, status text and failure reason. The fields are
 * package-private with getters and setters and no logic, so unset strings are null and unset
 * numbers are 0.
 */
package com.obverix.haoqidai.doman;

public class RepaymentRecordBean {

	String failReason;//失败原因
	String loanSerialNo;//流水号
	String productCode;//借款产品名称
	String purpose;//借款用途
	double loanAmt;//借款金额
	String putOutDate;//放款时间
	String tradeType;
	String bankCardNo;
	String repayDate;
	/**
	 * Amount, principal and interest arrive as strings, while loanAmt and payFineAmt are doubles,
	 * so they must be parsed before they can be added to those.
	 */
	String amount;
	String principalAmt;
	String payInteAmt;
	double payFineAmt;
	String statusDesc;
	public String getFailReason() {
		return failReason;
	}
	public void setFailReason(String failReason) {
		this.failReason = failReason;
	}
	public String getLoanSerialNo() {
		return loanSerialNo;
	}
	public void setLoanSerialNo(String loanSerialNo) {
		this.loanSerialNo = loanSerialNo;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public double getLoanAmt() {
		return loanAmt;
	}
	public void setLoanAmt(double loanAmt) {
		this.loanAmt = loanAmt;
	}
	public String getPutOutDate() {
		return putOutDate;
	}
	public void setPutOutDate(String putOutDate) {
		this.putOutDate = putOutDate;
	}
	public String getTradeType() {
		return tradeType;
	}
	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}
	public String getBankCardNo() {
		return bankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public String getRepayDate() {
		return repayDate;
	}
	public void setRepayDate(String repayDate) {
		this.repayDate = repayDate;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getPrincipalAmt() {
		return principalAmt;
	}
	public void setPrincipalAmt(String principalAmt) {
		this.principalAmt = principalAmt;
	}
	public String getPayInteAmt() {
		return payInteAmt;
	}
	public void setPayInteAmt(String payInteAmt) {
		this.payInteAmt = payInteAmt;
	}
	public double getPayFineAmt() {
		return payFineAmt;
	}
	public void setPayFineAmt(double payFineAmt) {
		this.payFineAmt = payFineAmt;
	}
	public String getStatusDesc() {
		return statusDesc;
	}
	public void setStatusDesc(String statusDesc) {
		this.statusDesc = statusDesc;
	}
	
	
}
