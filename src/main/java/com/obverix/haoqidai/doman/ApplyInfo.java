package com.obverix.haoqidai.doman;

/**
 * 额度申请信息(member/index.json的applyInfo): 状态码如 PS 通过, AP 审核中, RJ 拒绝, FIX 待补件
 */
public class ApplyInfo {
    String statusCode;
    String statusCodeName;
    int step;
    int applyContinue;
    String rjReasonDesc;

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusCodeName() {
        return statusCodeName;
    }

    public int getStep() {
        return step;
    }

    public int getApplyContinue() {
        return applyContinue;
    }

    public String getRjReasonDesc() {
        return rjReasonDesc;
    }
}
