package com.obverix.haoqidai.doman;

/**
 * 公司(fuzzyMacthing.json的companys)
 */
public class CompanyBean {
    String companyName;
    String companyAddress;
    String companyEmail;
    String areaId;
    String area;
    String province;
    String city;
    String telphone;
    String houseAddress;
    String houseAreaId;
    String houseAreaName;
    String houseProvinceName;
    String houseCityName;

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getArea() {
        return area;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getTelphone() {
        return telphone;
    }

    public String getHouseAddress() {
        return houseAddress;
    }

    public String getHouseAreaId() {
        return houseAreaId;
    }

    public String getHouseAreaName() {
        return houseAreaName;
    }

    public String getHouseProvinceName() {
        return houseProvinceName;
    }

    public String getHouseCityName() {
        return houseCityName;
    }
}
