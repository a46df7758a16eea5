package com.obverix.haoqidai.doman;

/**
 * 登录用户(login.json的data); userName即手机号
 */
public class LoginUserBean {
    String userId;
    String userName;
    String realName;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }
}
