package com.obverix.haoqidai.doman;

import java.util.List;

/**
 * 省
 */
public class Province {
    String areaId;
    String areaName;
    List<City> children;

    public String getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<City> getChildren() {
        return children;
    }
}
