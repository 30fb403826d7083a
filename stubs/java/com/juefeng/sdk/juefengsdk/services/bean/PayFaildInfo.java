/*
 * Stand-in for the login/payment SDK's failed-payment result (outside billing SDK, not rebuilt).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class PayFaildInfo {
    private final String msg;

    public PayFaildInfo(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
