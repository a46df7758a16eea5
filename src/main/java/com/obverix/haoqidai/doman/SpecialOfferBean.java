package com.obverix.haoqidai.doman;

/**
 * 优惠活动: one offer of the special-offer page (the page so far shows a static layout).
 */
public class SpecialOfferBean {
}
