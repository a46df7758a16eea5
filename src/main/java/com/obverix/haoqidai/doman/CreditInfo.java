/*
 * Holds a credit line's figures and status for one channel. The five amounts are BigDecimal and
 * start at BigDecimal.ZERO, so their getters return zero rather than null until a setter runs;
 * setters store whatever is passed, null included. The class does no arithmetic: loopLimitSurplus
 * is not worked out from loopLimit and loopLimitUsed, so the three agree only if whoever fills the
 * object makes them agree. Dates and the freeze flag stay strings with no parsing.
 */
package com.obverix.haoqidai.doman;

import java.math.BigDecimal;

public class CreditInfo {
    String channelId;
    /**
     * Zero defaults let callers compare or add amounts before any value is set.
     */
    BigDecimal loopLimit = BigDecimal.ZERO;
    BigDecimal loopLimitUsed = BigDecimal.ZERO;
    BigDecimal loopLimitSurplus = BigDecimal.ZERO;
    BigDecimal initOnceCreditLine = BigDecimal.ZERO;
    BigDecimal onceCreditLine = BigDecimal.ZERO;
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public BigDecimal getLoopLimit() {
        return loopLimit;
    }

    public void setLoopLimit(BigDecimal loopLimit) {
        this.loopLimit = loopLimit;
    }

    public BigDecimal getLoopLimitUsed() {
        return loopLimitUsed;
    }

    public void setLoopLimitUsed(BigDecimal loopLimitUsed) {
        this.loopLimitUsed = loopLimitUsed;
    }

    public BigDecimal getLoopLimitSurplus() {
        return loopLimitSurplus;
    }

    public void setLoopLimitSurplus(BigDecimal loopLimitSurplus) {
        this.loopLimitSurplus = loopLimitSurplus;
    }

    public BigDecimal getInitOnceCreditLine() {
        return initOnceCreditLine;
    }

    public void setInitOnceCreditLine(BigDecimal initOnceCreditLine) {
        this.initOnceCreditLine = initOnceCreditLine;
    }

    public BigDecimal getOnceCreditLine() {
        return onceCreditLine;
    }

    public void setOnceCreditLine(BigDecimal onceCreditLine) {
        this.onceCreditLine = onceCreditLine;
    }

    /**
     * Both dates are kept as raw strings; no format is checked or converted here.
     */
    String putOutDate;
    String maturity;
    /**
     * 额度冻结状态
     */
    String freezeFlag;
    /**
     * 额度冻结状态描述
     */
    String freezeFlagDesc;

    public String getPutOutDate() {
        return putOutDate;
    }

    public void setPutOutDate(String putOutDate) {
        this.putOutDate = putOutDate;
    }

    public String getMaturity() {
        return maturity;
    }

    public void setMaturity(String maturity) {
        this.maturity = maturity;
    }

    public String getFreezeFlag() {
        return freezeFlag;
    }

    public void setFreezeFlag(String freezeFlag) {
        this.freezeFlag = freezeFlag;
    }

    public String getFreezeFlagDesc() {
        return freezeFlagDesc;
    }

    public void setFreezeFlagDesc(String freezeFlagDesc) {
        this.freezeFlagDesc = freezeFlagDesc;
    }

}
