/*
 * Holds the totals and period lists for one loan's repayment view: overdue amounts and periods,
 * the current period, outstanding amounts and periods, the borrowed sum, bank cards, grand totals
 * and two integer flags. The constructor sets every BigDecimal amount to zero and every list to
 * empty, so callers can sum or append without null checks. Setters store the reference they are
 * given, so a list passed in stays shared with the caller.
 */
package com.obverix.haoqidai.doman;

import java.math.BigDecimal;
import java.util.ArrayList;

public class RepaymentBeanDetail {
	BigDecimal overdueSum;
	BigDecimal overduePunish;
	BigDecimal overdueInte;
	ArrayList<RepaymentPlanItem> overdueList;
	/**
	 * A single item rather than a list, and the constructor leaves it null until setCurrentPeriods
	 * is called.
	 */
	RepaymentPlanItem currentPeriods;
	BigDecimal outstandingSum;
	BigDecimal outstandingIntel;
	ArrayList<RepaymentPlanItem> outstandingList;
	BigDecimal borrowSum;
	ArrayList<BankCardBean> banks;
	BigDecimal allPrincipalAmt;
	BigDecimal allInteAmt;
	BigDecimal allSum;
	/**
	 * Not set by the constructor, so it stays 0 until setCanRepay runs.
	 */
	int canRepay;
	/**
	 * Unlike canRepay, it starts at 1 when the bean is constructed.
	 */
	int partPrepayment;
	/**
	 * Only getBidId reads it and no setter is shown, so it stays null unless code in the same
	 * package assigns the field directly.
	 */
	String bidId;
	/**
	 * The zero and empty defaults set here are replaced by whatever a setter passes in, null
	 * included.
	 */
	public RepaymentBeanDetail() {
		overdueSum = BigDecimal.ZERO;
		overduePunish = BigDecimal.ZERO;
		overdueInte = BigDecimal.ZERO;
		overdueList = new ArrayList<RepaymentPlanItem>();
		outstandingSum = BigDecimal.ZERO;
		outstandingIntel = BigDecimal.ZERO;
		outstandingList = new ArrayList<RepaymentPlanItem>();
		borrowSum = BigDecimal.ZERO;
		banks = new ArrayList<BankCardBean>();
		allPrincipalAmt = BigDecimal.ZERO;
		allInteAmt = BigDecimal.ZERO;
		allSum = BigDecimal.ZERO;
		partPrepayment = 1;
	}

	public String getBidId() {
		return bidId;
	}

	public BigDecimal getOverdueSum() {
		return overdueSum;
	}

	public void setOverdueSum(BigDecimal overdueSum) {
		this.overdueSum = overdueSum;
	}

	public BigDecimal getOverduePunish() {
		return overduePunish;
	}

	public void setOverduePunish(BigDecimal overduePunish) {
		this.overduePunish = overduePunish;
	}

	public BigDecimal getOverdueInte() {
		return overdueInte;
	}

	public void setOverdueInte(BigDecimal overdueInte) {
		this.overdueInte = overdueInte;
	}

	public ArrayList<RepaymentPlanItem> getOverdueList() {
		return overdueList;
	}

	/**
	 * Passing null here replaces the empty default, and getOverdueList then returns null.
	 */
	public void setOverdueList(ArrayList<RepaymentPlanItem> overdueList) {
		this.overdueList = overdueList;
	}

	public RepaymentPlanItem getCurrentPeriods() {
		return currentPeriods;
	}

	public void setCurrentPeriods(RepaymentPlanItem currentPeriods) {
		this.currentPeriods = currentPeriods;
	}

	public BigDecimal getOutstandingSum() {
		return outstandingSum;
	}

	public void setOutstandingSum(BigDecimal outstandingSum) {
		this.outstandingSum = outstandingSum;
	}

	public BigDecimal getOutstandingIntel() {
		return outstandingIntel;
	}

	public void setOutstandingIntel(BigDecimal outstandingIntel) {
		this.outstandingIntel = outstandingIntel;
	}

	public ArrayList<RepaymentPlanItem> getOutstandingList() {
		return outstandingList;
	}

	public void setOutstandingList(
			ArrayList<RepaymentPlanItem> outstandingList) {
		this.outstandingList = outstandingList;
	}

	public BigDecimal getBorrowSum() {
		return borrowSum;
	}

	public void setBorrowSum(BigDecimal borrowSum) {
		this.borrowSum = borrowSum;
	}

	public ArrayList<BankCardBean> getBanks() {
		return banks;
	}

	public void setBanks(ArrayList<BankCardBean> banks) {
		this.banks = banks;
	}

	public BigDecimal getAllPrincipalAmt() {
		return allPrincipalAmt;
	}

	public void setAllPrincipalAmt(BigDecimal allPrincipalAmt) {
		this.allPrincipalAmt = allPrincipalAmt;
	}

	public BigDecimal getAllInteAmt() {
		return allInteAmt;
	}

	public void setAllInteAmt(BigDecimal allInteAmt) {
		this.allInteAmt = allInteAmt;
	}

	public BigDecimal getAllSum() {
		return allSum;
	}

	public void setAllSum(BigDecimal allSum) {
		this.allSum = allSum;
	}

	public int getCanRepay() {
		return canRepay;
	}

	public void setCanRepay(int canRepay) {
		this.canRepay = canRepay;
	}

	public int getPartPrepayment() {
		return partPrepayment;
	}

	public void setPartPrepayment(int partPrepayment) {
		this.partPrepayment = partPrepayment;
	}
	
	
}
