package com.obverix.haoqidai.doman;

import java.util.List;

/**
 * 行业大类及其下的行业
 */
public class IndustryCategory {
    String value;
    List<Industry> children;

    public String getValue() {
        return value;
    }

    public List<Industry> getChildren() {
        return children;
    }
}
