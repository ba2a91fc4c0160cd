package com.tencent.ysdk.module.user;

/**
 * Stand-in for YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves:
 * not the real SDK, only what the plug-in calls.
 */
public class UserLoginRet {
    /** 0 is a login; any other value a failure or no login */
    public int flag = -1;
    public int platform;
    public String open_id = "";
    public String msg = "";
    public String pf = "";
    public String pf_key = "";
    public String access_token = "";
    public String pay_token = "";

    public String getAccessToken() {
        return access_token;
    }

    public String getPayToken() {
        return pay_token;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id
                + ", msg=" + msg + ", pf=" + pf + ", pf_key=" + pf_key + "}";
    }
}
