/*
 * Stand-in for the login/payment SDK's login error (outside SDK, not rebuilt here).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class LoginErrorMsg {
    private final String errorMsg;

    public LoginErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
