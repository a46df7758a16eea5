package com.obverix.haoqidai.doman;

/**
 * 行业
 */
public class Industry {
    String value;

    public String getValue() {
        return value;
    }
}
