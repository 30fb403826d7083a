/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): a listener added with LebianSdk.addDownloadStatusCallback.
 */
package com.zaltatec.sdk;

public interface IDownloadStatusCallback {
    /** Called on the main thread with the new status; the codes are in BwbxUtilHelper. */
    void onStatusChanged(int status);
}
