/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the callback of LebianSdk.queryUpdate.
 */
package com.zaltatec.sdk;

public interface IQueryUpdateCallback {
    /** The service's codes are listed in BGService; LebianSdk adds -1..-4. */
    void onUpdateResult(int result);
}
