package com.obverix.haoqidai.doman;

import app.core.MemorySizeable;

import java.util.List;

/**
 * 行业大类及其下的行业
 */
public class IndustryCategory implements MemorySizeable {
    String value;
    List<Industry> children;

    public String getValue() {
        return value;
    }

    public List<Industry> getChildren() {
        return children;
    }

    /** Kept in MemoryCache2 (key 1004): weighed as BankBean does, its value and each child's. */
    @Override
    public int sizeInMemery() {
        int ret = 0;
        if (value != null)
            ret += value.length() * 2 + 40;
        if (children != null)
            for (Industry industry : children)
                ret += (industry.getValue() == null ? 0 : industry.getValue().length() * 2 + 40) + 4;
        ret += 4 * 2;
        return ret;
    }
}
