package com.lt.xd.game.utils;

interface DownloadListener {
    /**
     * Every callback gets the task and downingCount; onDownloading also gets total and downloaded
     * sizes.
     */
    void onDownloadSuccess(DownloadTask task, int downingCount);

    void onDownloading(DownloadTask task, int totalSize, int downedSize, int downingCount);

    void onDownloadFailed(DownloadTask task, int errorCode, int downingCount);
}
