/*
 * Stand-in for the login/payment SDK's activity callback (outside SDK, not rebuilt here).
 */
package com.juefeng.sdk.juefengsdk.interf;

public interface JfActivityCallBack {
    void openRechargePage();

    void onChangeActState(String state, boolean active);
}
