/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the callback of LebianSdk.getDownloadProportion.
 */
package com.zaltatec.sdk;

public interface IDownloadProportionCallback {
    /** 0..100 while downloading; negative codes are listed in LebianSdk. */
    void onDownloadProportion(int proportion);
}
