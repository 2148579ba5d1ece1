/*
 * Event carrying a changed nickname; MainWindowActivity reads only the user name, since the image
 * URL has no getter.
 */
package com.zs.bean;

/**
 * 昵称修改成功后发出的事件
 */
public class UpdataInfoBean {
    private String userName;
    private String imgURL;

    public UpdataInfoBean(String userName, String imgURL) {
        this.userName = userName;
        this.imgURL = imgURL;
    }

    public String getUserName() {
        return userName;
    }
}
