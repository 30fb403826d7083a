/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the callback of LebianSdk.downloadFullRes.
 */
package com.zaltatec.sdk;

public interface IDownloadFullResCallback {
    /** 0 when the full resources are downloaded; negative codes are listed in LebianSdk and BwbxUtilHelper. */
    void onDownloadResult(int result);
}
