/*
 * Holds the result of a loan calculation: totals, fees, repayment dates and a repayment plan list.
 * The three totals and monthPay are BigDecimal and start at zero, while discount, rates and the
 * no-coupon interest are strings, so they must be parsed by whoever does arithmetic on them.
 * repayPlan starts as an empty ArrayList and getRepayPlan returns that same list object, so adding
 * to the returned list changes the bean, and setRepayPlan stores the reference it is given,
 * including null. Nothing in the class computes or checks one value against another.
 */
package com.obverix.haoqidai.doman;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LoanCalculateBean {
	BigDecimal total = BigDecimal.ZERO;
	BigDecimal interestTotal = BigDecimal.ZERO;
	BigDecimal serviceFee = BigDecimal.ZERO;
	String discountAmt;
	String currentDay;
	String repayDay;
	String reyPaymentType;
	String reyPaymentTypeDesc;

	/**
	 * Starts empty rather than null, so callers can iterate before any plan is set.
	 */
	List<RepaymentPlan> repayPlan = new ArrayList<>();
	BigDecimal monthPay = BigDecimal.ZERO;


	public String getDiscountAmt() {
		return discountAmt;
	}

	public void setDiscountAmt(String discountAmt) {
		this.discountAmt = discountAmt;
	}

	public String getMonthPayDay() {
		return monthPayDay;
	}

	public void setMonthPayDay(String monthPayDay) {
		this.monthPayDay = monthPayDay;
	}

	//每月还款日
	String monthPayDay;
	
	public String getUnUseCouponInterest() {
		return unUseCouponInterest;
	}

	public void setUnUseCouponInterest(String unUseCouponInterest) {
		this.unUseCouponInterest = unUseCouponInterest;
	}

	//未使用优惠券时的利息
	String unUseCouponInterest;

	String beforeRate;

	public String getBeforeRate() {
		return beforeRate;
	}

	public void setBeforeRate(String beforeRate) {
		this.beforeRate = beforeRate;
	}

	public String getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(String currentDay) {
		this.currentDay = currentDay;
	}

	public BigDecimal getInterestTotal() {
		return interestTotal;
	}

	public void setInterestTotal(BigDecimal interestTotal) {
		this.interestTotal = interestTotal;
	}

	public BigDecimal getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(BigDecimal serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getRepayDay() {
		return repayDay;
	}

	public void setRepayDay(String repayDay) {
		this.repayDay = repayDay;
	}

	public String getReyPaymentType() {
		return reyPaymentType;
	}

	public void setReyPaymentType(String reyPaymentType) {
		this.reyPaymentType = reyPaymentType;
	}

	public String getReyPaymentTypeDesc() {
		return reyPaymentTypeDesc;
	}

	public void setReyPaymentTypeDesc(String reyPaymentTypeDesc) {
		this.reyPaymentTypeDesc = reyPaymentTypeDesc;
	}

	public List<RepaymentPlan> getRepayPlan() {
		return repayPlan;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through this bean.
	 */
	public void setRepayPlan(List<RepaymentPlan> repayPlan) {
		this.repayPlan = repayPlan;
	}

	public BigDecimal getMonthPay() {
		return monthPay;
	}

	public void setMonthPay(BigDecimal monthPay) {
		this.monthPay = monthPay;
	}

	public BigDecimal getTotal() {
		return total;
	}

	public void setTotal(BigDecimal total) {
		this.total = total;
	}

	String loanRate;
	public String getLoanRate() {
		return loanRate;
	}
	public void setLoanRate(String loanRate) {
		this.loanRate = loanRate;
	}

}
