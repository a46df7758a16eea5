package com.obverix.haoqidai.doman;

/**
 * 借款期数: key为期数, value为显示文本
 */
public class LoanPeriod {
    int key;
    String value;

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
