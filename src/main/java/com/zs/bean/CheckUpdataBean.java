/*
 * Read-only holder for the server's update-check reply: a response string, a version name and a
 * need-update flag.
 */
package com.zs.bean;

/**
 * 检查更新的服务器答复
 */
public class CheckUpdataBean {
    private String respon;
    private String versionName;
    private boolean isNeedUpdata;

    public String getRespon() {
        return respon;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isIsNeedUpdata() {
        return isNeedUpdata;
    }
}
