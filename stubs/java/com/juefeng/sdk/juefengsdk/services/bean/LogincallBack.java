/*
 * Stand-in for the login/payment SDK's login result (outside SDK, not rebuilt here).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class LogincallBack {
    private final String userId;
    private final String token;
    private final String userName;
    private final boolean adult;

    public LogincallBack(String userId, String token, String userName, boolean adult) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.adult = adult;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAdult() {
        return adult;
    }

    @Override
    public String toString() {
        // The token is left out of logs.
        return "LogincallBack{userId=" + userId + ", userName=" + userName + ", adult=" + adult + "}";
    }
}
