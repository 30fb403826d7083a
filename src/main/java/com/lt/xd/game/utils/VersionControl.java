/*
 * Keeps the game's downloaded resource files in step with a version list that arrives as
 * JavaScript text: one quoted string of "key|md5file|size|size" entries separated by semicolons.
 * getPreloadAssets parses the new list and the stored one, picks the changed entries and shows an
 * update dialog. Its OK button makes downloadFiles fetch one zip per file on a shared OkHttp
 * client, keeping up to 100 requests in flight and queuing the rest; each zip is unpacked into the
 * preload folder and MD5-checked. checkFiles then re-verifies every changed file and fixFiles
 * re-fetches failures before hotUpdateFinished stores the new list. A separate user-driven repair
 * path (repair, repair_check, repair_fix) checks the stored files from a dialog and re-downloads
 * bad ones. All state is static and shared by OkHttp callback threads, a checking thread and the
 * UI thread, and init must run first because every path uses mainActivity and okHttpClient.
 */
package com.lt.xd.game.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Handler;

import com.lt.xd.game.platform.FixActivity;
import com.lt.xd.game.platform.GameEventType;
import com.lt.xd.game.platform.MainActivity;
import com.lt.xd.game.platform.UpdateInfoActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionControl {
    /**
     * Activity used for paths, dialogs, toasts and progress; set by init and replaced on each init
     * call.
     */
    static MainActivity mainActivity;
    /**
     * Wall-clock millis when the current batch started; setDownloadedSize shows no progress during
     * the first whole second after it.
     */
    private static long beginTime;
    /**
     * Millis of the last progress refresh, used to throttle refreshes to about one per second.
     */
    private static long lastUpdateTime;
    /**
     * Number of files in the current batch; both the progress text and the pause threshold in
     * downloadFile use it.
     */
    private static int downloadFileCount;
    /**
     * Scaled bytes counted as received in the current batch, after the fail-size offset in
     * setDownloadedSize has been taken off.
     */
    private static AtomicLong downloadedSize = new AtomicLong(0);
    /**
     * Scaled bytes that failed tasks had already reported; later progress is swallowed until this
     * reaches zero, so a retried file is not counted twice.
     */
    private static AtomicLong mFailSize = new AtomicLong(0);
    /**
     * Count of files whose download finished successfully in the current batch.
     */
    private static AtomicLong downloadedNum = new AtomicLong(0);
    /**
     * Failures minus successes, floored at zero by the success path; once it reaches the threshold
     * in onDownloadFailed, the batch pauses.
     */
    private static AtomicInteger networkErrNum = new AtomicInteger(0);
    /**
     * Batch total from getDownloadSize, shown as the right-hand size in the progress text.
     */
    private static long downloadSize;
    /**
     * Scaled bytes received since the last progress refresh; it is the numerator of the shown
     * speed and is reset on each refresh.
     */
    private static long tempSize;
    /**
     * The list of "md5file, size, size" arrays being fetched, set by getPreloadAssets and again by
     * downloadFiles.
     */
    private static Vector<String[]> mDownloadList = null;
    /**
     * Read only by checkDownloadComplete, which reports failure when this is not empty.
     */
    private static Vector<String[]> fails = new Vector<>();
    /**
     * Both maps run from a version-list key to "md5file_size_size" as built by parseRedirectJs:
     * newVerMap from the server text, localVerMap from the stored or bundled text.
     */
    static HashMap<String, String> newVerMap, localVerMap;
    /**
     * Tasks whose request has been started and not yet answered; downloadFile starts a new one
     * only while this holds fewer than 100.
     */
    private static Vector<DownloadTask> callList = new Vector<>();
    /**
     * Tasks waiting for a free slot, for a resumed batch, or for a retry after failing; the head
     * is taken first.
     */
    private static Vector<DownloadTask> taskList = new Vector<>();
    /**
     * STOPPED means idle, STARTED means downloading, and STOPPING means paused behind the error
     * dialog; downloadFiles and checkDownloadComplete switch it.
     */
    private static DownStatus downStatus = DownStatus.STOPPED;
    /**
     * True while the download-error dialog is showing, so failures on many threads open it only
     * once.
     */
    private static boolean showFailAlter = false;
    private static OkHttpClient okHttpClient = null;

    /**
     * Builds the client only once: later calls just swap the activity. Connection failures are
     * retried by OkHttp itself, and the 300-second read timeout allows large zips. The dispatcher
     * raises its limits to 128 requests in total and 20 per host, so many of the up to 100 queued
     * tasks can run at the same time against one CDN host.
     */
    public static void init(Activity activity) {
        mainActivity = (MainActivity) activity;
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            okHttpClient.dispatcher().setMaxRequests(128);
            okHttpClient.dispatcher().setMaxRequestsPerHost(20);
        }
    }

    /**
     * Path under the app's private files directory where hotUpdateFinished saves the last fully
     * applied version list.
     */
    static String getLocalRedirectJsPath()
    {
        return mainActivity.getApplicationContext().getFilesDir() + File.separator + "egretGame" + File.separator + "redirect_android.js";
    }

    /**
     * The saved list wins; the copy bundled in the app's assets is only the fallback before the
     * first finished update. The result is null when both reads fail.
     */
    static String getLocalRedirectJs()
    {
        String content = getPreloadRedirectJs();
        if (content == null)
        {
            content = getAssetsRedirectJs();
        }
        return content;
    }

    /**
     * Reads the bundled list in one call sized by available(); an IOException is printed and gives
     * null.
     */
    static String getAssetsRedirectJs()
    {
        String data = null;
        try {
            InputStream is = mainActivity.getResources().getAssets().open("game" + File.separator  + "redirect_android.js");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            data = new String(buffer);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns null when no list has been saved yet, which makes getLocalRedirectJs fall back to
     * assets.
     */
    static String getPreloadRedirectJs()
    {
        String localPath = getLocalRedirectJsPath();
        File file = new File(localPath);
        if (file.exists())
        {
            return CustomUtils.readTxtByNIO(file.getPath());
        }
        return null;
    }

    /**
     * Takes the text after the first "=" (up to any second "="), finds the first double-quoted run
     * in it, splits that on ";" into entries, and splits each entry on "|". Field 0 becomes the
     * key, and the remaining fields, up to three, are joined with "_". Example: `x =
     * "a.png|0f1e.png|100|200;b|c"` gives a.png → "0f1e.png_100_200" and b → "c". Null or empty
     * input gives an empty map, as does text with no "=" or no quotes; a later entry with the same
     * key replaces the earlier one.
     */
    static HashMap<String, String> parseRedirectJs(String content)
    {
        HashMap<String, String> result = new HashMap<>();
        if (content == null) return result;
        String[] parts = content.split("=");
        if (parts != null && parts.length > 1) {
            Pattern p = Pattern.compile("\"(.*?)\"");
            Matcher m = p.matcher(parts[1]);
            if (m.find()) {
                String datas = m.group(1);
                String[] arr = datas.split(";");
                for (String entry : arr) {
                    String[] kv = entry.split("\\|");
                    if (kv != null && kv.length > 0) {
                        if (kv.length >= 4) {
                            result.put(kv[0], kv[1] + "_" + kv[2] + "_" + kv[3]);
                        } else if (kv.length >= 3) {
                            result.put(kv[0], kv[1] + "_" + kv[2]);
                        } else {
                            result.put(kv[0], kv[1]);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Streams the file through MD5 in 1 KiB blocks. Null is returned for a directory or missing
     * file and on any read error; otherwise the result is 32 lowercase hex characters.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) return null;
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Same digest as the file version. The caller owns the stream and must close it, since this
     * method never does.
     */
    public static String getFileMD5(InputStream is) {
        MessageDigest digest;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bytesToHexString(digest.digest());
    }

    /**
     * Writes each byte as two lowercase hex digits: 0x0A is masked to 10 and becomes "a", which is
     * padded to "0a"; -1 is masked to 255 and becomes "ff". A null or empty array gives null
     * rather than "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * A file's name must start with its own MD5: the part before the first "." is compared with
     * the hash of the contents. The preload copy is checked when present. Otherwise the bundled
     * asset copy is checked instead. If neither exists, the result is true when checkInAssets is
     * false, which repair_check uses, and false when it is true, so update checks need a real
     * file.
     */
    private static boolean checkMd5(String fileName, String preloadPath, String assetsPath, Boolean checkInAssets)
    {
        File file = new File(preloadPath + fileName);
        String md5 = "";
        if (!file.exists() || file.isDirectory())
        {
            try {
                // Reached only when no regular preload file exists, so the bundled asset under
                // assetsPath stands in for it.
                InputStream is = mainActivity.getResources().getAssets().open(assetsPath + fileName);
                md5 = getFileMD5(is);
                is.close();

                String[] temp = fileName.split("\\.");
                String realMd5 = temp.length > 0 ? temp[0] : "";
                if (!md5.equals(realMd5)) {
                    System.out.println("文件md5校验失败(asserts)：" + md5 + ", real:" + realMd5);
                    return false;
                }
            }
            catch (IOException e) {
                if (checkInAssets)
                {
                    return false;
                }
            }
            return true;
        }

        md5 = getFileMD5(file);
        String[] temp = fileName.split("\\.");
        String realMd5 = temp.length > 0 ? temp[0] : "";
        if (!md5.equals(realMd5)){
            System.out.println("文件md5校验失败(preload)：" + md5 + ", real:" + realMd5);
            return false;
        }
        return true;
    }

    private static Vector<String[]> repairCheckFails;
    /**
     * Starts a background thread that lists the resources in the saved version list that the
     * bundled list lacks, checks each distinct md5 file once, and records bad ones in
     * repairCheckFails for repair_fix. The dialog is reset to Checking with zero counts before the
     * thread starts, and the thread moves it to Checked when done. The counters are updated from
     * the worker thread, not the UI thread.
     */
    public static void repair_check(DialogFragment dialogFragment) {
        final String preloadPath = mainActivity.getPreloadResourcePath();
        // A fresh list on each check, so repair_fix only sees the failures from the latest check.
        repairCheckFails = new Vector<String[]>();
        final FixActivity fixActivity = (FixActivity)dialogFragment;
        fixActivity.setStatus(FixActivity.FixStatus.Checking);
        fixActivity.setNeedFix(0);
        fixActivity.setFixFail(0);
        fixActivity.setFixSuccess(0);
        fixActivity.setMsg("");
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    String content = getPreloadRedirectJs();
                    String assetsContent = getAssetsRedirectJs();
                    HashMap<String, String> currentMap = parseRedirectJs(content);
                    HashMap<String, String> assetsMap = parseRedirectJs(assetsContent);
                    HashMap<String, String> downloadedFiles = new HashMap<>();
                    Vector<String[]> needCheckFiles = new Vector<>();

                    // Keys found in the bundled list are skipped, and so are md5 files already
                    // taken, so two keys that share one file are checked once.
                    for (String key : currentMap.keySet()) {
                        String val = currentMap.get(key);
                        String[] strArr = val.split("_");
                        String md5file = strArr[0];
                        if (downloadedFiles.containsKey(md5file)) continue; // 该文件已被检查
                        if (!assetsMap.containsKey(key))
                        {
                            needCheckFiles.add(strArr);
                            downloadedFiles.put(md5file, md5file);
                        }
                    }

                    int size = needCheckFiles.size();
                    for (int i = 0; i < size; i++) {
                        String[] strArr = needCheckFiles.get(i);

                        // checkInAssets is false: a file missing both locally and in assets counts
                        // as passing here, so only present files with a wrong hash are flagged.
                        boolean passed = checkMd5(strArr[0], preloadPath, "game" + File.separator + "resource" + File.separator, false);
                        if (!passed)
                        {
                            repairCheckFails.add(strArr);
                            fixActivity.setNeedFix(repairCheckFails.size());
                        }

                        fixActivity.setCheckProgress(i + 1, size);
                    }

                    // 检测完成
                    fixActivity.setNeedFix(repairCheckFails.size());
                    fixActivity.setStatus(FixActivity.FixStatus.Checked);
                    if (repairCheckFails.size() > 0) {
                        fixActivity.setMsg("共有" + repairCheckFails.size() + "个文件异常，请点击【修复】按钮进行修复！");
                    } else {
                        fixActivity.setMsg("恭喜，没有需要修复的文件。");
                    }
                }
            });
            thread.start();
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Depth first: files are deleted, subdirectories are emptied and deleted by recursion, and
     * then the directory itself. Null, missing or non-directory input does nothing.
     */
    public static void deleteDirWihtFile(File dir) {
        if (dir == null || !dir.exists() || !dir.isDirectory())
            return;
        for (File file : dir.listFiles()) {
            if (file.isFile())
                file.delete();
            else if (file.isDirectory())
                deleteDirWihtFile(file);
        }
        dir.delete();
    }

    /**
     * Removes the whole "games" folder under the app's files directory; errors are only printed.
     */
    public static void clearNativeCache() {
        String gamePath = mainActivity.getFilesDir() + File.separator + "games" + File.separator;
        try {
            File dir = new File(gamePath);
            if (dir.exists() && dir.isDirectory()) {
                deleteDirWihtFile(dir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-downloads every file that repair_check flagged, sending each request straight to OkHttp
     * instead of through the batch queue, so there is no retry and no 100-task cap. Success and
     * failure callbacks arrive on OkHttp threads, and the last one to arrive sets the Fixed state
     * and the final message.
     */
    public static void repair_fix(final DialogFragment dialogFragment) {
        if (repairCheckFails == null || repairCheckFails.size() == 0) {
            mainActivity.showToast("没有需要修复的文件");
            return;
        }

        if (repairCheckFails == null || repairCheckFails.size() <= 0) return;

        final FixActivity fixActivity = (FixActivity) dialogFragment;
        fixActivity.setStatus(FixActivity.FixStatus.Fixing);

        fixActivity.setMsg("");
        // Fixed before any callback runs, so that success plus failure reaching num marks the end.
        final int num = repairCheckFails.size();
        // One-element arrays so the anonymous listener can change the counts; fixSuccess also
        // serves as the shared lock.
        final int[] fixFails = new int[]{0};
        final int[] fixSuccess = new int[]{0};
        for (int i = 0; i < num; i++) {
            String[] strArr = repairCheckFails.get(i);

            final String md5file = strArr[0];
            final String zipFile = getZipFileName(md5file);
            final String cdnFilePath = mainActivity.getCdnFilePath(zipFile);
            final String preloadPath = mainActivity.getPreloadResourcePath();

            int downloadSize = 0;
            int decompressSize = 0;
            // Entry fields are md5file, then the first size, then an optional second one. With two
            // fields both sizes equal field 1; with three, field 2 is the unpacked size. For
            // example ["f.png","100","200"] gives 100 and 200.
            if (strArr.length >= 2) {
                downloadSize = Integer.parseInt(strArr[1]);
                decompressSize = Integer.parseInt(strArr[1]);
            }

            if (strArr.length >= 3) {
                downloadSize = Integer.parseInt(strArr[1]);
                decompressSize = Integer.parseInt(strArr[2]);
            }

            addTask(new DownloadTask(cdnFilePath, preloadPath, downloadSize, decompressSize), new DownloadListener() {

                // Downloads finish on several threads: one lock keeps both counts whole.
                @Override
                public void onDownloadSuccess(DownloadTask task, int downloadSize) {
                    synchronized (fixSuccess) {
                        fixSuccess[0]++;
                        System.out.println("文件修复成功：" + md5file);
                        fixActivity.setFixSuccess(fixSuccess[0]);
                        fixActivity.setFixProgress(fixSuccess[0] + fixFails[0], num);
                        if (fixSuccess[0] + fixFails[0] == num) {
                            fixActivity.setStatus(FixActivity.FixStatus.Fixed);
                            if (fixFails[0] > 0) {
                                fixActivity.setMsg("还有" + fixFails[0] + "个文件没有修复。");
                            } else {
                                fixActivity.setMsg("恭喜，所有文件修复完成！");
                            }
                        }
                    }
                }

                @Override
                public void onDownloadFailed(DownloadTask task, int downloadSize,
                                             int networkErr) {
                    synchronized (fixSuccess) {
                        fixFails[0]++;
                        System.out.println("文件修复失败：" + md5file);
                        fixActivity.setFixFail(fixFails[0]);
                        fixActivity.setFixProgress(fixSuccess[0] + fixFails[0], num);
                        if (fixSuccess[0] + fixFails[0] == num) {
                            fixActivity.setStatus(FixActivity.FixStatus.Fixed);
                            if (fixFails[0] > 0) {
                                fixActivity.setMsg("还有" + fixFails[0] + "个文件没有修复。");
                            } else {
                                fixActivity.setMsg("恭喜，所有文件修复完成！");
                            }
                        }
                    }
                }

                @Override
                public void onDownloading(DownloadTask task, int recvSize,
                                          int downloadedSize, int decompressSize) {
                }
            });
        }
    }

    /**
     * The dialog enforces an order: Check works only from the Default state and Fix only after a
     * check has finished (Checked), so repairCheckFails always comes from a finished check.
     */
    public static void repair() {
        mainActivity.showFixDialog(new FixActivity.CallbackListener() {

            @Override
            public void onCheck(DialogFragment dialogFragment) {
                if (((FixActivity) dialogFragment).getStatus() != FixActivity.FixStatus.Default) {
                    mainActivity.showToast("您已检测，无需再次检测");
                    return;
                }
                repair_check(dialogFragment);
            }

            @Override
            public void onFix(final DialogFragment dialogFragment) {
                if (((FixActivity) dialogFragment).getStatus() != FixActivity.FixStatus.Checked) {
                    mainActivity.showToast("请先点击检测按钮");
                    return;
                }

                // Before fixing, the user chooses whether to clear the native cache first; both
                // buttons then run repair_fix.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        mainActivity);
                builder.setMessage("如果出现登录游戏异常，可以尝试清除本地缓存数据，是否需要同时清理缓存数据？");
                builder.setTitle("提示");
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearNativeCache();
                                repair_fix(dialogFragment);
                            }

                        });

                builder.setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                repair_fix(dialogFragment);
                            }
                        });
                builder.create().show();
            }

            @Override
            public void onCancel(DialogFragment dialogFragment) {

            }
        });
    }

    /**
     * Picks the entries of newVerMap whose value differs from localVerMap or that are new, taking
     * each md5 file only once. Files that getPreloadResources already lists by md5 name are
     * skipped, since that content is on disk already. The map iteration order is that of HashMap,
     * so the download order is not the list order. Errors are printed and whatever was collected
     * up to that point is returned.
     */
    public static Vector<String[]> getDownloadFiles()
    {
        Vector<String[]> downloadData = new Vector<>();
        Vector<String> downloadedFiles = new Vector<>();
        HashMap<String, String> preloadRes = mainActivity.getPreloadResources();

        try
        {
            for (String key : newVerMap.keySet())
            {
                String val = newVerMap.get(key);
                String[] vals = val.split("_");
                String md5File = vals[0];
                if (downloadedFiles.contains(md5File))
                {
                    continue;
                }
                if (preloadRes.containsKey(md5File))
                {
                    continue;
                }

                // 需要下载
                if (localVerMap.containsKey(key))
                {
                    if (!localVerMap.get(key).equals(newVerMap.get(key)))
                    {
                        downloadData.add(vals);
                        downloadedFiles.add(md5File);
                    }
                } else
                {
                    downloadData.add(vals);
                    downloadedFiles.add(md5File);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return downloadData;
    }

    /**
     * Same selection as getDownloadFiles but without skipping preloaded files, so checkFiles
     * verifies every changed file, including ones that were already on disk.
     */
    public static Vector<String[]> getNeedCheckFiles()
    {
        Vector<String[]> downloadData = new Vector<>();
        Vector<String> downloadedFiles = new Vector<>();

        try
        {
            for (String key : newVerMap.keySet())
            {
                String val = newVerMap.get(key);
                String[] vals = val.split("_");
                String md5File = vals[0];
                if (downloadedFiles.contains(md5File))
                {
                    continue;
                }

                // 需要检查
                if (localVerMap.containsKey(key))
                {
                    if (!localVerMap.get(key).equals(newVerMap.get(key)))
                    {
                        downloadData.add(vals);
                        downloadedFiles.add(md5File);
                    }
                } else
                {
                    downloadData.add(vals);
                    downloadedFiles.add(md5File);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return downloadData;
    }

    /**
     * Adds up field 2 of each entry when it has three fields, otherwise field 1; entries with a
     * single field add nothing. For example ["a","100","200"] and ["b","50"] give 250. An entry
     * whose size is not numeric makes parseInt throw.
     */
    static long getDownloadSize(Vector<String[]> downloadData)
    {
        int size = downloadData.size();
        long totalSize = 0;
        for (int i = 0; i < size; i++) {
            String[] strArr = downloadData.get(i);
            int decompressSize = 0;
            if (strArr.length >= 3) {
                decompressSize = Integer.parseInt(strArr[2]);
            } else if (strArr.length >= 2) {
                decompressSize = Integer.parseInt(strArr[1]);
            } else {
                continue;
            }
            totalSize += decompressSize;
        }

        System.out.println("总共需要下载的文件大小：" + totalSize);
        return totalSize;
    }

    /**
     * Adds up field 1 only: for ["a","100","200"] and ["b","50"] this gives 150, against 250 from
     * getDownloadSize.
     */
    static long getLocalStoreSize(Vector<String[]> downloadData)
    {
        int size = downloadData.size();
        long totalSize = 0;
        for (int i = 0; i < size; i++) {
            String[] strArr = downloadData.get(i);
            int decompressSize = 0;
            if (strArr.length >= 2) {
                decompressSize = Integer.parseInt(strArr[1]);
            } else {
                continue;
            }
            totalSize += decompressSize;
        }

        System.out.println("总共需要存储空间：" + totalSize);
        return totalSize;
    }

    /**
     * Replaces the single dot with "_" and adds ".zip": "0f1e.png" becomes "0f1e_png.zip". Any
     * name without exactly one dot gives "".
     */
    static String getZipFileName(String md5File)
    {
        String[] arr = md5File.split("\\.");
        if (arr.length == 2)
        {
            return arr[0] + "_" + arr[1] + ".zip";
        }
        else
        {
            return "";
        }
    }

    /**
     * Called by failing download tasks with the scaled bytes they had already reported.
     */
    private static synchronized void setFailSize(Integer recvSize) {
        mFailSize.addAndGet(recvSize);
    }

    /**
     * Shared by all download threads and synchronized on the class. First the pending fail size is
     * paid off: with 300 owed and 100 received, 200 stays owed and nothing is counted; with 50
     * owed and 200 received, 150 is counted. It then adds the counted bytes and refreshes the UI
     * at most about once a second, except that the last file to finish forces a refresh.
     */
    private static synchronized void setDownloadedSize(Integer recvSize) {
        Long nowTime = new Date().getTime();
        Long downloadedFilesNum = downloadedNum.get();
        Integer failSize = mFailSize.intValue();
        if (failSize > 0) {
            if (failSize >= recvSize) {
                mFailSize.addAndGet(-recvSize);
                recvSize = 0;
            } else {
                mFailSize.addAndGet(-failSize);
                recvSize -= failSize;
            }
        }

        tempSize += recvSize;
        Long nowDownloadedSize = downloadedSize.addAndGet(recvSize);
        // Whole seconds since the batch began; while this is 0 the bytes are counted but nothing
        // is shown.
        int offsetTime = (int) ((nowTime - beginTime) / 1000);
        Long refreshTime = nowTime - lastUpdateTime;
        if (offsetTime > 0) {
            if (refreshTime < 1000L && downloadedFilesNum != downloadFileCount)
                return;
            String speed = "0.0 K/s";
            if (refreshTime > 0)
                speed = showKbMb(tempSize / (refreshTime) * 1000) + "/s";
            String totalSize = showKbMb(downloadSize);
            String nowSize = showKbMb(nowDownloadedSize);
            tempSize = 0;
            lastUpdateTime = nowTime;
            // The text format is downloaded:total:filesDone:fileCount:speed(now / total), which
            // updateGameRes receives.
            String progress = nowDownloadedSize + ":" + downloadSize + ":" + downloadedFilesNum + ":" + downloadFileCount + ":" + speed + "(" + nowSize
                    + " / " + totalSize + ")";
            mainActivity.updateGameRes(progress);
            System.out.println("update progress:" + progress);
        }
    }

    /**
     * Sizes above 1 MiB are shown as M with one decimal, and others as K: 1572864 gives "1.5 M",
     * while exactly 1048576 gives "1024.0 K".
     */
    private static String showKbMb(long recvSize) {
        String str = "";
        if (recvSize > 1024 * 1024) {
            str = String.format("%.1f", recvSize * 1.0 / 1024 / 1024) + " M";
        } else {
            str = String.format("%.1f", recvSize * 1.0 / 1024) + " K";
        }
        return str;
    }

    /**
     * Storing the new list makes it the local list for the next comparison, so files done now are
     * not selected again. The game is told only after the write succeeds; on an IOException it is
     * not told at all.
     */
    static void hotUpdateFinished(String content)
    {
        try {
            String localPath = getLocalRedirectJsPath();
            File file = new File(localPath);
            if (file.exists())
            {
                file.delete();
            }
            FileWriter fileWriter = new FileWriter(localPath);
            BufferedWriter writer = new BufferedWriter(fileWriter);
            writer.write(content);
            writer.close();
            mainActivity.preloadFinish();
            mainActivity.gameEvent(GameEventType.START_UPDATE_RES_FINISH);
            System.out.println("更新资源下载完成！");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a retry dialog on the UI thread. Retry runs the whole of getPreloadAssets again after
     * one second, which re-reads the stored list, so only files still out of date are fetched
     * again. Exit closes the activity.
     */
    static void tryGetPreloadAssets(final String newRedirectContent)
    {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                new AlertDialog.Builder(mainActivity)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("更新资源下载失败，请检测网络是否正常！")
                        .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Created inside a button click, so the Handler is bound to
                                    // the UI thread's looper.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            getPreloadAssets(mainActivity, newRedirectContent);
                                        }
                                    }, 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mainActivity.finish();
                            }
                        }).show();
            }
        });
    }

    /**
     * Order: the batch download must finish first; then checkFiles verifies every changed file and
     * refetches any bad ones, and only then is the new list stored. Any failure on the way leads
     * to the retry dialog.
     */
    private static void startHotUpdate(Vector<String[]> downloadList, final String newRedirectContent)
    {
        mainActivity.gameEvent(GameEventType.START_UPDATE_RES);

        downloadFiles(downloadList, new CallbackListener() {
            @Override
            public void onComplete() {
                checkFiles(new CallbackListener() {
                    @Override
                    public void onComplete() {
                        hotUpdateFinished(newRedirectContent);
                    }

                    @Override
                    public void onFailure() {
                        System.out.println("校验失败！");
                        tryGetPreloadAssets(newRedirectContent);
                    }
                });
            }
            @Override
            public void onFailure() {
                System.out.println("更新资源下载失败！");
                tryGetPreloadAssets(newRedirectContent);
            }
        });
    }

    /**
     * Entry point of an update. newRedirectContent is the server's version list text. When nothing
     * needs downloading, the changed files are still checked, and the list is stored if they pass.
     * Otherwise the download and storage sizes are shown and the download waits for the user's
     * answer, while Cancel closes the activity.
     */
    public static void getPreloadAssets(MainActivity context, String newRedirectContent) {
        // Both maps are static and are read later by getDownloadFiles and getNeedCheckFiles, so
        // they must be set before those run.
        newVerMap = parseRedirectJs(newRedirectContent);
        localVerMap = parseRedirectJs(getLocalRedirectJs());
        mDownloadList = getDownloadFiles();

        if (mDownloadList.size() == 0)
        {
            checkFiles(new CallbackListener() {
                @Override
                public void onComplete() {
                    hotUpdateFinished(newRedirectContent);
                }
                @Override
                public void onFailure() {
                    System.out.println("校验失败！");
                    tryGetPreloadAssets(newRedirectContent);
                }
            });
            return;
        }

        // Files to fetch: the update dialog comes first; its update button starts the download.
        final Vector<String[]> downloadList = mDownloadList;
        context.runOnUiThread(new Runnable() {
            public void run() {
                context.showUpdateDialog(getDownloadSize(downloadList), getLocalStoreSize(downloadList),
                        new UpdateInfoActivity.CallbackListener() {
                            @Override
                            public void onOk() {
                                startHotUpdate(downloadList, newRedirectContent);
                            }

                            @Override
                            public void onCancel() {
                                context.finish();
                            }
                        });
            }
        });
        System.out.println("更新下载资源数量：" + mDownloadList.size() + " 个文件");
    }

    /**
     * Sends one GET for a zip and unpacks it into destPath on an OkHttp thread, reporting through
     * the listener. Progress is scaled by the task's rate: with a rate of 0.5, a 2048-byte read
     * counts as 1024. Each run of this method ends with exactly one onDownloadSuccess or
     * onDownloadFailed. networkErr is 1 when the request itself fails and 0 when the response,
     * unpacking or check fails. The returned Call is kept by downloadFile on the task.
     */
    private static Call addTask(DownloadTask downloadTask, final DownloadListener listener) {
        final String url = downloadTask.url;
        final String newFolder = downloadTask.destPath;
        final float unitDownloadSize = downloadTask.rate;
        final long maxSize = downloadTask.decompressSize;
        Request request = new Request.Builder().url(url).build();

        // Expected scaled total for the file: the unpacked size times the rate, passed to each
        // onDownloading call.
        final int totalSize = (int) (maxSize * unitDownloadSize);
        // A boxed array so the callback can add to it; it holds the scaled bytes reported so far,
        // which a failure hands on to setFailSize.
        final Double[] downloadSize = {0.0};
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(downloadTask, downloadSize[0].intValue(), 1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream in = null;
                ZipInputStream zipIn = null;
                try {
                    in = response.body().byteStream();
                    // An error status carries no zip: the download failed.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    zipIn = new ZipInputStream(in);
                    ZipEntry entry = zipIn.getNextEntry();
                    boolean isFail = false;
                    while (entry != null) {
                        String entryFile = newFolder + entry.getName();
                        File entryTemp = new File(entryFile);
                        // 拒绝指向目标目录之外的条目
                        if (!entryTemp.getCanonicalPath().startsWith(new File(newFolder).getCanonicalPath() + File.separator)) {
                            isFail = true;
                            System.out.println("解压文件失败：" + entryFile);
                            break;
                        }
                        // A name ending in "/" is a directory entry; anything else is written as a
                        // file and then MD5-checked by its own name.
                        if (!entryFile.endsWith("/")) {
                            FileOutputStream fos = new FileOutputStream(entryTemp);
                            BufferedOutputStream bos = new BufferedOutputStream(fos);
                            int byteCount = 0;
                            byte[] bytes = new byte[2048];
                            try {
                                while ((byteCount = zipIn.read(bytes)) != -1) {
                                    bos.write(bytes, 0, byteCount);
                                    Float valuedRecvSize = byteCount * unitDownloadSize;
                                    downloadSize[0] += valuedRecvSize;
                                    listener.onDownloading(downloadTask, valuedRecvSize.intValue(), downloadSize[0].intValue(), totalSize);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isFail = true;
                                System.out.println("解压文件失败：" + entryFile);
                            } finally {
                                // Runs even after a read error, so the file handles are closed
                                // before the check and the delete below.
                                bos.flush();
                                bos.close();
                                fos.close();
                            }

                            // 对新下载的文件进行md5校验
                            if (!checkMd5(entry.getName(), newFolder, "game" + File.separator + "resource" + File.separator, true))
                            {
                                isFail = true;
                                System.out.println("文件校验失败：" + entryFile);
                            }
                            // A bad file is removed so that a later check or retry does not find a
                            // corrupt copy under the right name.
                            if (isFail && entryTemp.exists())
                            {
                                entryTemp.delete();
                                System.out.println("解压/校验文件失败,删除文件：" + entryFile);
                            }
                        } else {
                            // 目录条目，创建目录
                            entryTemp.mkdir();
                        }

                        zipIn.closeEntry();
                        entry = zipIn.getNextEntry();
                        // The loop stops only after the current entry is closed, and entries
                        // already unpacked stay on disk.
                        if (isFail) break;
                    }

                    if (isFail)
                        listener.onDownloadFailed(downloadTask, downloadSize[0].intValue(), 0);
                    else
                        listener.onDownloadSuccess(downloadTask, downloadSize[0].intValue());
                } catch (Exception e) {
                    listener.onDownloadFailed(downloadTask, downloadSize[0].intValue(), 0);
                } finally {
                    if (in != null)
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    if (zipIn != null)
                        try {
                            zipIn.close();
                        } catch (IOException e) {
                        }
                }
            }
        });
        return call;
    }

    /**
     * Starts a task when fewer than 100 are in flight, and otherwise queues it; while paused
     * (STOPPING) every task is queued. Each finish frees a slot by starting the head of the queue,
     * so a batch of 250 runs as 100 at first and then one new start per finish.
     */
    static void downloadFile(final DownloadTask task, final CallbackListener listener) {
        if (task == null) return;
        if (downStatus == DownStatus.STOPPING) {
            taskList.add(task);
            return;
        }
        if (callList.size() < 100) {
            // Listed as in flight before the request starts, so an answer that comes at once
            // finds it there.
            callList.add(task);
            task.call = addTask(task, new DownloadListener() {

                @Override
                public void onDownloadSuccess(DownloadTask task, final int downloadSize) {
                    callList.remove(task);
                    // The file count goes up before the progress refresh, so the last file's
                    // refresh is not skipped by the one-second throttle.
                    downloadedNum.addAndGet(1);
                    // Zero bytes, so this only forces a progress refresh with the new file count.
                    setDownloadedSize(0);
                    if (task.tries > 0)
                        System.out.println("文件下载成功：" + task.url + ", 重试：" + task.tries);

                    // Runs before the next queued task is taken; if the queue is not empty yet,
                    // the check finds work left and does nothing.
                    checkDownloadComplete(listener);
                    // Each success cancels one earlier failure, so only failures that keep
                    // outnumbering successes pause the batch.
                    if (networkErrNum.get() > 0)
                        networkErrNum.decrementAndGet();

                    if (taskList.size() > 0) {
                        DownloadTask callTask = taskList.remove(0);
                        downloadFile(callTask, listener);
                    }
                }

                @Override
                public void onDownloading(DownloadTask task, int recvSize, int downloadedSize,
                                          int totalSize) {
                    setDownloadedSize(recvSize);
                }

                @Override
                public synchronized void onDownloadFailed(DownloadTask task, int downloadSize, int networkErr) {
                    System.out.println("文件下载失败：" + task.url + ", tries:" + task.tries);
                    setFailSize(downloadSize);
                    // A failed task goes back to the end of the queue and is retried with no limit
                    // until the user exits. It is queued before it leaves the in-flight list, so
                    // a completion check in between still counts it.
                    taskList.add(task);
                    callList.remove(task);
                    task.tries++;
                    networkErrNum.incrementAndGet();

                    // The pause threshold is 40 failures, or the batch size when that is smaller:
                    // a batch of 10 files pauses at 10, and one of 200 files pauses at 40. The
                    // status test makes only the first thread to pass it show the dialog.
                    if (networkErrNum.get() >= Math.min(40, downloadFileCount)
                            && downStatus == DownStatus.STARTED) {
                        downStatus = DownStatus.STOPPING;
                        showErrorAlertDialog(listener);
                        return;
                    }

                    // Not started while paused; the queue then waits for the dialog's Continue
                    // button.
                    if (downStatus == DownStatus.STARTED && taskList.size() > 0) {
                        DownloadTask callTask = taskList.remove(0);
                        downloadFile(callTask, listener);
                    }
                }
            });
        } else {
            taskList.add(task);
        }

    }

    /**
     * Shows on the UI thread at most one dialog at a time. Continue waits one second and then, if
     * still paused, resets the failure count and starts up to 100 queued tasks again. Exit closes
     * the activity and leaves the queue as it is.
     */
    static void showErrorAlertDialog(final CallbackListener listener) {
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (!showFailAlter) {
                    showFailAlter = true;
                    new AlertDialog.Builder(mainActivity)
                            .setCancelable(false)
                            .setTitle("提示")
                            .setMessage("游戏资源文件下载失败，点继续按钮重试！")
                            .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // Guards against a second resume when the state is
                                                // no longer STOPPING.
                                                if (downStatus == DownStatus.STOPPING) {
                                                    downStatus = DownStatus.STARTED;
                                                    networkErrNum.set(0);
                                                    showFailAlter = false;
                                                    int size = Math.min(taskList.size(), 100);
                                                    for (int i = 0; i < size; i++) {
                                                        DownloadTask task = taskList.remove(0);
                                                        downloadFile(task, listener);
                                                    }
                                                }
                                            }
                                        }, 1000);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mainActivity.finish();
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Finishes only when nothing is in flight or waiting. Resetting to STOPPED lets downloadFiles
     * run again, and makes a second check of the same finished batch report nothing.
     */
    static synchronized void checkDownloadComplete(CallbackListener listener) {
        // A task that is moving from one list to the other at that moment may be counted twice,
        // but is never missed.
        int remainNum = callList.size() + taskList.size();
        System.out.println("还剩：" + remainNum + "个文件");
        if (remainNum <= 0 && downStatus != DownStatus.STOPPED) {
            downStatus = DownStatus.STOPPED;
            System.out.println("一共下载了：" + (downloadedSize) + "字节, " + fails.size()
                    + "文件下载失败！");
            if (fails.size() == 0)
                listener.onComplete();
            else
                listener.onFailure();
        }
    }

    /**
     * Ignored unless the state is STOPPED, so a second batch cannot start while one is running.
     * It holds checkDownloadComplete's lock while it queues, so files that finish at once cannot
     * end the batch before the rest are queued.
     */
    static synchronized void downloadFiles(Vector<String[]> downloadList, CallbackListener listener) {
        // The counters are reset before anything is queued, so the progress of one batch does not
        // mix with the last.
        if (downStatus != DownStatus.STOPPED) return;
        downStatus = DownStatus.STARTED;
        VersionControl.mDownloadList = downloadList;
        downloadSize = getDownloadSize(downloadList);
        downloadFileCount = downloadList.size();
        downloadedSize.set(0);
        downloadedNum.set(0);
        networkErrNum.set(0);
        beginTime = new Date().getTime();
        // Every task of the batch goes through downloadFile, which starts up to 100 at once and
        // queues the rest.
        for (int i = 0; i < downloadFileCount; i++) {
            String[] strArr = downloadList.get(i);

            String zipFile = getZipFileName(strArr[0]);
            String cdnFilePath = mainActivity.getCdnFilePath(zipFile);
            String preloadPath = mainActivity.getPreloadResourcePath();

            int decompressSize = 0;
            int downloadSize = 0;

            if (strArr.length >= 2) {
                downloadSize = Integer.parseInt(strArr[1]);
                decompressSize = Integer.parseInt(strArr[1]);
            }

            if (strArr.length >= 3) {
                downloadSize = Integer.parseInt(strArr[1]);
                decompressSize = Integer.parseInt(strArr[2]);
            }
            DownloadTask task = new DownloadTask(cdnFilePath, preloadPath, downloadSize, decompressSize);
            downloadFile(task, listener);
        }
    }

    /**
     * Runs on the calling thread and checks every changed file one by one, showing i:size progress
     * after each. When all pass, onComplete is called at once. Otherwise the failures are handed
     * to fixFiles, which calls the listener later. An exception in between gives onFailure.
     */
    static void checkFiles(CallbackListener listener)
    {
        try {
            Vector<String[]> needCheckFiles = getNeedCheckFiles();
            String preloadPath = mainActivity.getPreloadResourcePath();
            Vector<String[]> checkFails = new Vector<>();

            int size = needCheckFiles.size();
            for (int i = 0; i < size; i++) {
                String[] strArr = needCheckFiles.get(i);
                // Here a file missing both locally and in assets fails, so preloaded files that
                // never arrived are fetched again.
                boolean passed = checkMd5(strArr[0], preloadPath, "game" + File.separator + "resource" + File.separator,true);
                if (!passed)
                {
                    checkFails.add(strArr);
                }

                mainActivity.showCheckProgress((i + 1) + ":" + size);
            }

            if (checkFails.isEmpty())
            {
                // 检测完成
                listener.onComplete();
                return;
            }

            fixFiles(checkFails, listener);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            listener.onFailure();
        }
    }

    /**
     * Downloads each failed file once, directly through addTask, with no queue or retry. The
     * progress text starts at "0:num:num" and the listener is called once, when the last callback
     * arrives.
     */
    static void fixFiles(Vector<String[]> downloadList, CallbackListener listener)
    {
        final int num = downloadList.size();
        final int[] fixFails = new int[]{0};
        final int[] fixSuccess = new int[]{0};
        // The fix count stands in both the second and third field of the progress text.
        mainActivity.showFixProgress("0:" + num + ":" + num);

        for (int i = 0; i < num; i++) {
            String[] strArr = downloadList.get(i);

            final String md5file = strArr[0];
            final String zipFile = getZipFileName(md5file);
            final String cdnFilePath = mainActivity.getCdnFilePath(zipFile);
            final String preloadPath = mainActivity.getPreloadResourcePath();

            int downloadSize = 0;
            int decompressSize = 0;
            if (strArr.length >= 2) {
                downloadSize = Integer.parseInt(strArr[1]);
                decompressSize = Integer.parseInt(strArr[1]);
            }

            if (strArr.length >= 3) {
                downloadSize = Integer.parseInt(strArr[1]);
                decompressSize = Integer.parseInt(strArr[2]);
            }

            addTask(new DownloadTask(cdnFilePath, preloadPath, downloadSize, decompressSize), new DownloadListener() {

                // Downloads finish on several threads: one lock keeps both counts whole.
                @Override
                public void onDownloadSuccess(DownloadTask task, int downloadSize) {
                    synchronized (fixSuccess) {
                        fixSuccess[0]++;
                        System.out.println("文件修复成功：" + md5file);
                        checkFixComplete(fixSuccess[0], fixFails[0], num, listener);
                    }
                }

                @Override
                public void onDownloadFailed(DownloadTask task, int downloadSize,
                                             int networkErr) {
                    synchronized (fixSuccess) {
                        fixFails[0]++;
                        System.out.println("文件修复失败：" + md5file);
                        checkFixComplete(fixSuccess[0], fixFails[0], num, listener);
                    }
                }

                @Override
                public void onDownloading(DownloadTask task, int recvSize,
                                          int downloadedSize, int decompressSize) {
                }
            });
        }
    }

    /**
     * Called with the counts under the lock in fixFiles, so for a list of 3 files the third
     * callback sees 3 and decides: onComplete only when there are no failures, and onFailure
     * otherwise, even after 2 of 3 were fixed.
     */
    static void checkFixComplete(int fixSuccess, int fixFails, int num, CallbackListener listener)
    {
        int downloadedFiles = fixSuccess + fixFails;
        mainActivity.showFixProgress(downloadedFiles + ":" + num + ":" + num);
        if (downloadedFiles >= num)
        {
            if (fixFails == 0)
                listener.onComplete();
            else
                listener.onFailure();
        }
    }
}
