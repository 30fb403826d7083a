/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): tells whether the app runs as an updated version the SDK installed.
 */
package com.zaltatec.sdk.util;

public class UpdateStatus {
    /**
     * Always false: this stand-in only answers update queries (BGService) and never installs an
     * update, so the app always runs as its installed package.
     */
    public static boolean isAfterUpdate() {
        return false;
    }
}
