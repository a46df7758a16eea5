package com.obverix.haoqidai.doman;

/**
 * 职业信息(jobInfo)
 */
public class ProfessionalInfo {
    String companyName;
    String companyEmail;
    String companyAddress;
    String companySize;
    String companyTel;
    String position;
    String wageIncome;
    String industry;
    String industryCategory;
    String area;
    String areaId;
    String province;
    String city;

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyEmail() {
        return companyEmail;
    }

    public String getCompanyAddress() {
        return companyAddress;
    }

    public String getCompanySize() {
        return companySize;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public String getPosition() {
        return position;
    }

    public String getWageIncome() {
        return wageIncome;
    }

    public String getIndustry() {
        return industry;
    }

    public String getIndustryCategory() {
        return industryCategory;
    }

    public String getArea() {
        return area;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
