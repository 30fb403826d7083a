package com.lt.xd.game.bean;

/**
 * A goods entry of the shop, kept by SDKActivity.goodsMap.
 */
public class GameGoods {
}
