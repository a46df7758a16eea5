package com.obverix.haoqidai.doman;

import java.util.List;

/**
 * 优惠券列表
 */
public class CouponInfos {
    List<CouponInfo> couponList;

    public List<CouponInfo> getCouponList() {
        return couponList;
    }
}
