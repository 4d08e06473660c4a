/*
 * Login command payload: Gson writes the credentials object under the "LOGIN" key inside the
 * envelope's Command field. LoginCredentials has no @SerializedName annotations, so its JSON keys
 * follow Gson's field naming, which by default uses the Java names such as "userName". Callers
 * build a LoginCredentials, attach it with setLogin, and place this bean in a BaseRequestBean.
 */
package com.smart.httplibrary.model;

import com.google.gson.annotations.SerializedName;

public class LoginReqBean extends BaseCommandBean {


    @SerializedName(value = "LOGIN")
    private LoginCredentials login;

    public LoginCredentials getLogin() {
        return login;
    }

    public void setLogin(LoginCredentials login) {
        this.login = login;
    }

    /**
     * This is a non-static inner class, so creating it in code needs an enclosing instance, as in
     * req.new LoginCredentials().
     */
    public class LoginCredentials {
        private String userName;
        private String password;
        private String deviceId;
        /**
         * This is an int, so an unset login type is sent as 0.
         */
        private int loginType;
        private String appKey;
        private String extra;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public int getLoginType() {
            return loginType;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
