package com.obverix.haoqidai.doman;

/**
 * 借款用途
 */
public class LoanPurpose {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
