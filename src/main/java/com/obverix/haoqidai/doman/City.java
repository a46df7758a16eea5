package com.obverix.haoqidai.doman;

import java.util.List;

/**
 * 市
 */
public class City {
    String areaId;
    String areaName;
    List<County> children;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<County> getChildren() {
        return children;
    }
}
