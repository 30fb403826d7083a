/*
 * Holds the package-wide runtime type setting, which defaults to Native.
 */
package com.lt.xd.game.platform;

public class EgretRuntimeConfig {
    static EgretRuntimeType runtimeType = EgretRuntimeType.Native;
}
