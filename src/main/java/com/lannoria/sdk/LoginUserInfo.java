/*
 * Keeps one shared record of the logged-in user: setJsonUserInfo stores the server's JSON and
 * copies the fields out of it, and a RequestListener can be attached.
 */
package com.lannoria.sdk;

import com.lannoria.platform.common.RequestListener;

import org.json.JSONObject;

public class LoginUserInfo {
    public String userId;
    public String nickName;
    public String account;
    public String mobile; // 已绑定的手机号
    private JSONObject jsonUserInfo;
    private static LoginUserInfo sInstance;
    /**
     * 是否是手机认证用户 false:非手机认证用户 true:是手机认证用户
     */
    public boolean isMobileAccount;
    /**
     * 是否更改过Account<br>
     * <li>false表示未更改
     * <li>true表示已经更改过了
     */
    public boolean isAccountModified;
    private RequestListener listener;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LoginUserInfo getInstance() {
        if (sInstance == null) {
            sInstance = new LoginUserInfo();
        }
        return sInstance;
    }

    public JSONObject getJsonUserInfo() {
        // When nothing is set, a fresh empty object is returned each time and is not stored.
        return jsonUserInfo != null ? jsonUserInfo : new JSONObject();
    }

    /**
     * The argument must not be null; optString gives "" for any missing key.
     */
    public void setJsonUserInfo(JSONObject jsonUserInfo) {
        this.jsonUserInfo = jsonUserInfo;
        userId = jsonUserInfo.optString("userId");
        nickName = jsonUserInfo.optString("accountName");
        account = jsonUserInfo.optString("username");
        // Only the value "0" marks a user without a bound phone, so a missing "mobile" key counts
        // as a phone account with mobile set to "".
        isMobileAccount = !jsonUserInfo.optString("mobile").equals("0");
        if (isMobileAccount) {
            mobile = jsonUserInfo.optString("mobile");
        } else {
            mobile = "";
        }
        isAccountModified = jsonUserInfo.optString("upUserName").equals("1");
    }

    public RequestListener getListener() {
        return listener;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }
}
