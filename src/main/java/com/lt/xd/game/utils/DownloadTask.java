/*
 * One download's URL, destination, okhttp Call, sizes and retry count, all public and mutable.
 */
package com.lt.xd.game.utils;

import okhttp3.Call;

/**
 * 每次下载一个文件
 */
class DownloadTask {

    public String url;
    public String destPath;
    public Call call;
    public float rate = 1f;

    public int decompressSize = 0;
    public int downSize = 0;
    public int tries = 0;

    public DownloadTask(String url, String destPath, int decompressSize, int downSize) {
        this.url = url;
        this.destPath = destPath;
        this.decompressSize = decompressSize;
        this.downSize = downSize;
        // Ratio downSize/decompressSize, e.g. 300/1200 gives 0.25; a zero decompressSize gives
        // Infinity or NaN, not an exception, since the division is in double.
        this.rate = (float) (downSize / (decompressSize * 1.0));
    }
}
