/*
 * Stand-in for the login/payment SDK's payment result (outside billing SDK, not rebuilt here).
 * The stand-in never pays, so nothing creates one.
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class PaySuccessInfo {
}
