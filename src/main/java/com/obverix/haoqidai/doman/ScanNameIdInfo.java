package com.obverix.haoqidai.doman;

/**
 * 扫描身份证得到的姓名和身份证号
 */
public class ScanNameIdInfo {
    String name;
    String idNum;

    public String getName() {
        return name;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }
}
