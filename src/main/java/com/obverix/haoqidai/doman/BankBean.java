/*
 * Holds a bank's organisation code and name and reports a rough memory cost for them through
 * MemorySizeable.
 */
package com.obverix.haoqidai.doman;

import app.core.MemorySizeable;

public class BankBean implements MemorySizeable {

    //银行机构码
    String bankOrgCode;

    //银行机构名称
    String bankOrgName;

    public String getBankOrgCode() {
        return bankOrgCode;
    }

    public void setBankOrgCode(String bankOrgCode) {
        this.bankOrgCode = bankOrgCode;
    }

    public String getBankOrgName() {
        return bankOrgName;
    }

    public void setBankOrgName(String bankOrgName) {
        this.bankOrgName = bankOrgName;
    }


    /**
     * Each non-null string adds two bytes per char plus 40, then 8 is always added; a 4-char code
     * with a 6-char name gives 48 + 52 + 8 = 108, and both null gives 8.
     */
    @Override
    public int sizeInMemery() {
        int ret = 0;
        if (bankOrgCode != null)
            ret += bankOrgCode.length() * 2 + 40;
        if (bankOrgName != null)
            ret += bankOrgName.length() * 2 + 40;
        ret += 4 * 2;
        return ret;
    }
}
