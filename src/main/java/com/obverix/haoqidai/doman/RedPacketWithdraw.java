/*
 * Records one reward withdrawal, holding the amount, the bank card number it went to and the time,
 * all as Strings with unchecked getters and setters.
 */
package com.obverix.haoqidai.doman;

public class RedPacketWithdraw {

    private String awardAmt;//提现金额
    private String bankCardNo;//提现银行卡号
    private String drawTime;//提现时间

    public String getAwardAmt() {
        return awardAmt;
    }

    public void setAwardAmt(String awardAmt) {
        this.awardAmt = awardAmt;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getDrawTime() {
        return drawTime;
    }

    public void setDrawTime(String drawTime) {
        this.drawTime = drawTime;
    }
}
