package com.obverix.haoqidai.doman;

import java.math.BigDecimal;

/**
 * 还款计划中的一期; status "DQ" 为当期
 */
public class RepaymentPlanItem {
    String seqNo;
    String payDate;
    String status;
    BigDecimal payPrincipalAmt;
    BigDecimal payInteAmt;
    BigDecimal payFineAmt;
    BigDecimal principalAmt;
    BigDecimal inteAmt;

    public String getSeqNo() {
        return seqNo;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getStatus() {
        return status;
    }

    public BigDecimal getPayPrincipalAmt() {
        return payPrincipalAmt;
    }

    public BigDecimal getPayInteAmt() {
        return payInteAmt;
    }

    public BigDecimal getPayFineAmt() {
        return payFineAmt;
    }

    public BigDecimal getPrincipalAmt() {
        return principalAmt;
    }

    public BigDecimal getInteAmt() {
        return inteAmt;
    }
}
