package com.obverix.haoqidai.doman;

/**
 * 还款方式, 如 RPT01, RPT26
 */
public class RepayTypeList {
    String key;
    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
