package com.lt.xd.game.utils;

interface DownloadListener {
    /**
     * Every callback gets the task and the bytes counted for it so far; onDownloading also gets
     * the bytes just received and the task's total, and onDownloadFailed whether the network failed.
     */
    void onDownloadSuccess(DownloadTask task, int downloadSize);

    void onDownloading(DownloadTask task, int recvSize, int downloadedSize, int totalSize);

    void onDownloadFailed(DownloadTask task, int downloadSize, int networkErr);
}
