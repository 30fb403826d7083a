/*
 * Stand-in for the login/payment SDK's event listener (outside sign-in and billing SDK, not
 * rebuilt here): the callbacks SDKActivity implements.
 */
package com.juefeng.sdk.juefengsdk.interf;

import com.juefeng.sdk.juefengsdk.services.bean.CreatOrderInfo;
import com.juefeng.sdk.juefengsdk.services.bean.LoginErrorMsg;
import com.juefeng.sdk.juefengsdk.services.bean.LogincallBack;
import com.juefeng.sdk.juefengsdk.services.bean.PayFaildInfo;
import com.juefeng.sdk.juefengsdk.services.bean.PaySuccessInfo;

public interface SDKEventListener {
    void onLoginSuccess(LogincallBack logincallBack);

    void onLoginFailed(LoginErrorMsg msg);

    void onInitSuccess(String str, boolean bol);

    void onInitFaild(String str);

    void onPaySuccessCallback(PaySuccessInfo payInfo);

    void onPayFaildCallback(PayFaildInfo payInfo);

    void onExit(String msg);

    void onCancleExit(String reason);

    void onLogoutLogin();

    void onSwitchAccountSuccess(LogincallBack logincallBack);

    void onGameSwitchAccount();

    void onCreatedOrder(CreatOrderInfo info);
}
