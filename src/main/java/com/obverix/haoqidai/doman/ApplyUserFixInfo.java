/*
 * Carries eight extra applicant details as plain strings, set and read only through the paired
 * getters and setters. Yes/no answers such as isCreditCard, isHouseLoan and isCarLoan are kept as
 * strings rather than booleans, so whatever text the caller stores is returned unchanged; nothing
 * is parsed, validated or defaulted, and unset fields stay null.
 */
package com.obverix.haoqidai.doman;

public class ApplyUserFixInfo
{
	
	private String graduateYear;
	
	private String isCreditCard;
	
	private String creditCardLimit;
	
	private String isHouseLoan;
	
	private String isCarLoan;
	
	private String houseTel;
	
	private String companyTel;
	
	private String qq;
	
	public String getGraduateYear() {
		return graduateYear;
	}
	
	public void setGraduateYear(String graduateYear) {
		this.graduateYear = graduateYear;
	}
	
	public String getIsCreditCard() {
		return isCreditCard;
	}
	
	public void setIsCreditCard(String isCreditCard) {
		this.isCreditCard = isCreditCard;
	}
	
	public String getCreditCardLimit() {
		return creditCardLimit;
	}
	
	public void setCreditCardLimit(String creditCardLimit) {
		this.creditCardLimit = creditCardLimit;
	}

	public String getIsHouseLoan() {
		return isHouseLoan;
	}

	public void setIsHouseLoan(String isHouseLoan) {
		this.isHouseLoan = isHouseLoan;
	}

	public String getIsCarLoan() {
		return isCarLoan;
	}

	public void setIsCarLoan(String isCarLoan) {
		this.isCarLoan = isCarLoan;
	}

	public String getHouseTel() {
		return houseTel;
	}

	public void setHouseTel(String houseTel) {
		this.houseTel = houseTel;
	}

	public String getCompanyTel() {
		return companyTel;
	}

	public void setCompanyTel(String companyTel) {
		this.companyTel = companyTel;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}
}
