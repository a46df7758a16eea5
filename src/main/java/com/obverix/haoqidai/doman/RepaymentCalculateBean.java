/*
 * Pairs a principal amount with an interest amount, and both start at BigDecimal.ZERO, so a new
 * instance can be summed into without null checks.
 */
package com.obverix.haoqidai.doman;

import java.math.BigDecimal;

public class RepaymentCalculateBean {
	private BigDecimal principalAmt;
	private BigDecimal inteAmt;
	public RepaymentCalculateBean()
	{
		principalAmt = BigDecimal.ZERO;
		inteAmt = BigDecimal.ZERO;
	}
	public BigDecimal getPrincipalAmt() {
		return principalAmt;
	}
	public void setPrincipalAmt(BigDecimal principalAmt) {
		this.principalAmt = principalAmt;
	}
	public BigDecimal getInteAmt() {
		return inteAmt;
	}
	public void setInteAmt(BigDecimal inteAmt) {
		this.inteAmt = inteAmt;
	}
	
}
