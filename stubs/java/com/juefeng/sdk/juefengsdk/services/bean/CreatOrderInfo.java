/*
 * Stand-in for the login/payment SDK's created-order notice (outside billing SDK, not rebuilt).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class CreatOrderInfo {
}
