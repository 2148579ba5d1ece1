/*
 * Gson target for the WeChat user-info reply; fields absent from that reply stay null, and the
 * snake_case names must match the JSON keys.
 */
package com.zs.bean;

/**
 * 微信用户信息（并入了换取的令牌）
 */
public class WeChatUserInfoBean {
    private String openid;
    private String nickname;
    private String headimgurl;
    private String country;
    private String province;
    private String city;
    /**
     * These two keys are not in the user-info reply itself; LoginUtils.getWeChatUserInfo merges
     * them in from the token reply before Gson parses it.
     */
    private String access_token;
    private String refresh_token;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getRefreshToken() {
        return refresh_token;
    }
}
