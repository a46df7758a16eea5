package com.obverix.haoqidai.doman;

/**
 * 实名信息
 */
public class UserRealNameInfo {
    String realName;
    String idCardNo;

    public String getRealName() {
        return realName;
    }

    public String getIdCardNo() {
        return idCardNo;
    }
}
