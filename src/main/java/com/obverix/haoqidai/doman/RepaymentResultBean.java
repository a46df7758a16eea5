package com.obverix.haoqidai.doman;

import java.math.BigDecimal;

/**
 * 还款结果: the sum paid and the day it was paid.
 */
public class RepaymentResultBean {
    BigDecimal sum;
    String paymentDay;

    public BigDecimal getSum() {
        return sum;
    }

    public String getPaymentDay() {
        return paymentDay;
    }
}
