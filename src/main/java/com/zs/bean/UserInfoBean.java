/*
 * Gson target for the server's login, register and profile replies; callers branch on getRespon,
 * such as OK, fail, notexist or exist, and MainWindowActivity.onLogin receives it as an event.
 */
package com.zs.bean;

/**
 * 登录、注册、修改资料的服务器答复
 */
public class UserInfoBean {
    private String respon;
    private String token;
    private String userName;
    private String imgURL;

    public String getRespon() {
        return respon;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
}
