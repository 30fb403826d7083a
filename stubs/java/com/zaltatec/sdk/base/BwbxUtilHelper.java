/*
 * Stand-in for a class of the vendored download SDK (its internal classes are not part of the
 * first commit): the download core. The app is a small package when the setting
 * lebian.fullres.url names the full-resource file; that file is fetched into
 * <filesDir>/lebian/fullres.bin, resuming with a Range request. Without the setting the package is
 * whole: nothing to download, finished, sizes 0. There is no UI here: the show/prompt calls only
 * log or keep their state.
 */
package com.zaltatec.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zaltatec.sdk.IDownloadStatusCallback;
import com.zaltatec.sdk.preferences.PreferencesHelper;
import com.zaltatec.sdk.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BwbxUtilHelper {
    private static final String TAG = "BwbxUtilHelper";

    /** System property: URL of the full-resource file. Unset: the package is whole. */
    public static final String FULLRES_URL = "lebian.fullres.url";

    // Download status codes: getDownloadStatus and IDownloadStatusCallback.onStatusChanged.
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_FINISHED = 3;

    /** downloadResInfo "result": 0 done, -1 failed (HTTP status, I/O, or a short file). */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = -1;

    static final String ACTION_PROPORTION = "com.zaltatec.open.action.downloadProportionInfo";
    static final String ACTION_RESULT = "com.zaltatec.open.action.downloadResInfo";

    static final String PREFS = "lebian_module_download";
    static final String KEY_TOTAL = "totalSize";
    static final String KEY_FINISHED = "finished";
    static final String KEY_TWLOAD = "twload";
    static final String KEY_SHOW_PROGRESS = "showProgressImmediately";

    private static final int TIMEOUT_MS = 15000;

    private static final List<IDownloadStatusCallback> callbacks = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** State of one application; a new Application (a new process, or a new test) starts anew. */
    private static BwbxUtilHelper current;

    private final Context app;
    /** downloadFullRes was called: the download should run unless paused. */
    private boolean requested;
    /** Set by downloadAllControl(true); the worker stops after its current read. */
    private volatile boolean paused;
    private volatile int status = STATUS_IDLE;
    /** The running download thread, or null. Guarded by this. */
    private Thread worker;

    private BwbxUtilHelper(Context app) {
        this.app = app;
    }

    private static synchronized BwbxUtilHelper get(Context context) {
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        if (current == null || current.app != app) {
            if (current != null) {
                // The old application is gone: stop its download.
                current.paused = true;
            }
            current = new BwbxUtilHelper(app);
        }
        return current;
    }

    public static String fullResUrl() {
        String url = System.getProperty(FULLRES_URL);
        return url == null || url.isEmpty() ? null : url;
    }

    static File fullResFile(Context context) {
        return new File(new File(context.getFilesDir(), "lebian"), "fullres.bin");
    }

    /** pause true stops the full download; false resumes it if downloadFullRes asked for it. */
    public static void downloadAllControl(Context context, boolean pause) {
        BwbxUtilHelper h = get(context);
        LogUtil.log(TAG, "downloadAllControl pause:" + pause);
        synchronized (h) {
            h.paused = pause;
            if (pause) {
                if (h.worker != null) {
                    h.setStatus(STATUS_PAUSED);
                }
            } else {
                if (h.worker != null) {
                    // Resumed before the worker saw the pause: it goes on.
                    h.setStatus(STATUS_DOWNLOADING);
                }
                h.start();
            }
        }
    }

    public static void setShowProgressImmediately(Context context, boolean show) {
        LogUtil.log(TAG, "setShowProgressImmediately " + show);
        PreferencesHelper.putBoolean(context, PREFS, KEY_SHOW_PROGRESS, show);
    }

    public static void downloadFullRes(Context context) {
        downloadFullRes(context, false);
    }

    /** Starts the full download once; noPrompt changes nothing, as no prompt is shown here. */
    public static void downloadFullRes(Context context, boolean noPrompt) {
        BwbxUtilHelper h = get(context);
        LogUtil.log(TAG, "downloadFullRes noPrompt:" + noPrompt);
        if (isDownloadFinished(context)) {
            // Nothing left to fetch: answer at once.
            h.sendResult(RESULT_OK);
            return;
        }
        synchronized (h) {
            h.requested = true;
            if (h.paused) {
                LogUtil.log(TAG, "downloadFullRes: paused, starts on downloadAllControl(false)");
            }
            h.start();
        }
    }

    /** The twice load (BGService, bwbxdla with dlsType 2): mark it and start the download again. */
    public static void startTwiceLoad(Context context) {
        PreferencesHelper.putBoolean(context, PREFS, KEY_TWLOAD, true);
        downloadAllControl(context, false);
        downloadFullRes(context, true);
    }

    /** A small package: a full-resource URL is set and its file is not fetched yet. */
    public static boolean isSmallPkg(Context context) {
        return fullResUrl() != null && !isDownloadFinished(context);
    }

    public static void showDownloadRemainingRes(Context context) {
        LogUtil.log(TAG, "showDownloadRemainingRes remaining:" + getTotalSize(context, false));
    }

    public static void showFirstDialog(Context context) {
        LogUtil.log(TAG, "showFirstDialog");
    }

    /** The status of the last application used; a finished download reads 3 before any call. */
    public static int getDownloadStatus() {
        BwbxUtilHelper h;
        synchronized (BwbxUtilHelper.class) {
            h = current;
        }
        if (h == null) {
            return STATUS_IDLE;
        }
        if (h.status == STATUS_IDLE && isDownloadFinished(h.app)) {
            return STATUS_FINISHED;
        }
        return h.status;
    }

    public static void setResExtracting(Context context, boolean isExtracting) {
        LogUtil.log(TAG, "setResExtracting " + isExtracting);
    }

    /**
     * The full-resource file's length once the server told it (0 before, and for a whole
     * package); includeAll false gives what is left to download.
     */
    public static long getTotalSize(Context context, boolean includeAll) {
        if (fullResUrl() == null) {
            return 0;
        }
        long total = PreferencesHelper.getLong(context, PREFS, KEY_TOTAL, 0);
        if (includeAll) {
            return total;
        }
        return Math.max(total - getCurrentDlSize(context), 0);
    }

    public static boolean isDownloadFinished(Context context) {
        return fullResUrl() == null || PreferencesHelper.getBoolean(context, PREFS, KEY_FINISHED, false);
    }

    /** True once a twice load was asked for and the download has finished. */
    public static boolean isTwloadFinished(Context context) {
        return PreferencesHelper.getBoolean(context, PREFS, KEY_TWLOAD, false) && isDownloadFinished(context);
    }

    /**
     * Learns the full-resource file's length on a daemon thread (a HEAD request), as the SDK
     * knows its sizes from the config it loads at start, so getTotalSize has it before a download.
     */
    public static void loadTotalSize(final Context context) {
        final String url = fullResUrl();
        if (url == null || PreferencesHelper.getLong(context, PREFS, KEY_TOTAL, 0) > 0) {
            return;
        }
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection conn = open(url);
                conn.setRequestMethod("HEAD");
                long length = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLengthLong() : -1;
                conn.disconnect();
                if (length > 0) {
                    PreferencesHelper.putLong(context, PREFS, KEY_TOTAL, length);
                }
            } catch (IOException e) {
                LogUtil.log(TAG, "total size of " + url + ": " + e);
            }
        }, "lebian-size");
        t.setDaemon(true);
        t.start();
    }

    /** Bytes of the full-resource file on disk. */
    public static long getCurrentDlSize(Context context) {
        if (fullResUrl() == null) {
            return 0;
        }
        return fullResFile(context).length();
    }

    /**
     * Fetches url into <filesDir>/lebian/<its last path segment> on the calling thread.
     * Returns 0 on success, -1 on failure (bad URL, HTTP status, I/O).
     */
    public static int singleFileDownload(Context context, String url) {
        File file = null;
        try {
            String path = new URL(url).getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) {
                name = "index";
            }
            file = new File(new File(context.getFilesDir(), "lebian"), name);
            file.getParentFile().mkdirs();
            HttpURLConnection conn = open(url);
            try {
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    LogUtil.log(TAG, "singleFileDownload " + url + " HTTP " + code);
                    return -1;
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                }
            } finally {
                conn.disconnect();
            }
            return 0;
        } catch (IOException | RuntimeException e) {
            LogUtil.log(TAG, "singleFileDownload " + url + " failed: " + e);
            if (file != null) {
                file.delete();
            }
            return -1;
        }
    }

    public static boolean addDownloadStatusCallback(IDownloadStatusCallback callback) {
        return callbacks.add(callback);
    }

    public static boolean removeDownloadStatusCallback(IDownloadStatusCallback callback) {
        return callbacks.remove(callback);
    }

    /** Starts the worker when asked for, not paused, not finished and not running. */
    private synchronized void start() {
        if (!requested || paused || worker != null || isDownloadFinished(app)) {
            return;
        }
        final String url = fullResUrl();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, "lebian-fullres");
        worker.setDaemon(true);
        setStatus(STATUS_DOWNLOADING);
        worker.start();
    }

    /** Called by the worker when it sees the pause: true if it should stop now. */
    private synchronized boolean stopForPause() {
        if (!paused) {
            return false;
        }
        worker = null;
        return true;
    }

    private void download(String url) {
        int result;
        try {
            result = fetch(url);
        } catch (IOException | RuntimeException e) {
            LogUtil.log(TAG, "full download failed: " + e);
            result = RESULT_FAILED;
        }
        if (result == STATUS_PAUSED) {
            LogUtil.log(TAG, "full download paused at " + getCurrentDlSize(app));
            return;
        }
        if (result == RESULT_OK) {
            // Marked before the worker is cleared, so start() can't begin another run.
            PreferencesHelper.putBoolean(app, PREFS, KEY_FINISHED, true);
        }
        synchronized (this) {
            worker = null;
        }
        setStatus(result == RESULT_OK ? STATUS_FINISHED : STATUS_FAILED);
        if (result == RESULT_OK) {
            // Last, so whoever hears 100 finds the download finished.
            sendProportion(100);
        }
        sendResult(result);
    }

    /** Returns RESULT_OK, RESULT_FAILED, or STATUS_PAUSED when it stopped for a pause. */
    private int fetch(String url) throws IOException {
        File file = fullResFile(app);
        file.getParentFile().mkdirs();
        long have = file.length();
        long total = PreferencesHelper.getLong(app, PREFS, KEY_TOTAL, 0);
        if (total > 0 && have == total) {
            return RESULT_OK;
        }
        if (paused && stopForPause()) {
            return STATUS_PAUSED;
        }
        HttpURLConnection conn = open(url);
        try {
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            boolean append;
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                append = true;
                long length = conn.getContentLengthLong();
                total = rangeTotal(conn.getHeaderField("Content-Range"), length < 0 ? -1 : have + length);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole file: start over.
                append = false;
                have = 0;
                total = conn.getContentLengthLong();
            } else {
                LogUtil.log(TAG, "full download HTTP " + code);
                if (code == 416) {
                    // The part on disk does not fit the file: drop it, the next try starts over.
                    file.delete();
                }
                return RESULT_FAILED;
            }
            if (total > 0) {
                PreferencesHelper.putLong(app, PREFS, KEY_TOTAL, total);
            }
            int lastPercent = -1;
            if (total > 0) {
                // Where it starts: 0, or the part already on disk.
                lastPercent = (int) (have * 100 / total);
                sendProportion(lastPercent);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[64 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    have += n;
                    if (total > 0) {
                        int percent = (int) (have * 100 / total);
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            sendProportion(percent);
                        }
                    }
                    if (paused && stopForPause()) {
                        return STATUS_PAUSED;
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
        if (total <= 0) {
            // No length given: what came is the file.
            PreferencesHelper.putLong(app, PREFS, KEY_TOTAL, have);
        } else if (have != total) {
            LogUtil.log(TAG, "full download short: " + have + " of " + total);
            return RESULT_FAILED;
        }
        return RESULT_OK;
    }

    /** The total of "bytes a-b/total", or def when it is missing. */
    private static long rangeTotal(String contentRange, long def) {
        if (contentRange == null) {
            return def;
        }
        try {
            return Long.parseLong(contentRange.substring(contentRange.indexOf('/') + 1).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        return conn;
    }

    private void setStatus(final int s) {
        status = s;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IDownloadStatusCallback cb : callbacks) {
                    cb.onStatusChanged(s);
                }
            }
        });
    }

    private void sendProportion(int percent) {
        Intent intent = new Intent(ACTION_PROPORTION);
        intent.setPackage(app.getPackageName());
        intent.putExtra("proportion", percent);
        app.sendBroadcast(intent);
    }

    private void sendResult(int result) {
        Intent intent = new Intent(ACTION_RESULT);
        intent.setPackage(app.getPackageName());
        intent.putExtra("result", result);
        app.sendBroadcast(intent);
    }
}
