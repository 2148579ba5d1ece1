/*
 * Read-only holder that Gson fills from the QQ user-info reply in LoginUtils, keeping a nickname
 * and one avatar URL.
 */
package com.zs.bean;

/**
 * QQ 用户信息
 */
public class QQUserInfoBean {
    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() {
        return nickname;
    }

    public String getFigureurl_qq_2() {
        return figureurl_qq_2;
    }
}
