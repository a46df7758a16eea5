package com.obverix.haoqidai.doman;

/**
 * 区县
 */
public class County {
    String areaId;
    String areaName;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
