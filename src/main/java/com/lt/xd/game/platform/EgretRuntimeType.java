/*
 * Lists the two runtime kinds the platform code can tell apart.
 */
package com.lt.xd.game.platform;

public enum EgretRuntimeType {
    Microend,   // 微端
    Native      // 原生runtime
}
