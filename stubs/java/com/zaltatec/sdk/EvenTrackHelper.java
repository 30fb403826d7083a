/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the state and callback that DownloadComponentReceiver reports to.
 */
package com.zaltatec.sdk;

public class EvenTrackHelper {
    /** Cleared by the receiver after the first progress, so onStart is called once. */
    public boolean firstProgress = true;
    /** Cleared by the receiver after the first merge progress, so onMergeStart is called once. */
    public boolean firstMerge = true;

    public interface UpdateCallBack {
        void onError(String error);

        void onStart();

        void onDownloadProgress(int progress);

        void onMergeStart();

        void onMergeProgress(int progress);
    }
}
