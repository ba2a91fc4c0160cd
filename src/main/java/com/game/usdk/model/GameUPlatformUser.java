/*
 * Carries a channel user's token, id, name and extra data from the channel login to the verify
 * request. All four start as "", so an unset field is sent as an empty value.
 */
package com.game.usdk.model;

import android.content.Context;

/**
 * 渠道用户信息，登录验证时提交给 SDK 服务端
 */
public class GameUPlatformUser {

    private String ptoken = "";
    private String puid = "";
    private String puname = "";
    private String pdata = "";

    /**
     * The context argument is accepted but not stored.
     */
    public GameUPlatformUser(Context context) {
    }

    public String getPtoken() {
        return ptoken;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getPuname() {
        return puname;
    }

    public void setPuname(String puname) {
        this.puname = puname;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }
}
