package com.obverix.haoqidai.doman;

/**
 * 首页广告图: picType "1" 可点击打开linkUrl
 */
public class BannerAdvBean {
    String picUrl;
    String linkUrl;
    String picType;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getPicType() {
        return picType;
    }
}
