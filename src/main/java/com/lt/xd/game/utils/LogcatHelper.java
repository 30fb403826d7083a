/*
 * Copies this process's logcat output into timestamped files under the app's external files
 * directory on a background thread. newInstance builds one shared helper whose constructor creates
 * the log directory and deletes files older than seven days. start launches a LogDumper thread
 * that runs logcat through a shell grep and writes matching lines to its own file. stop only
 * clears the dumper's flag and drops it, so the thread ends after its next line arrives, then
 * destroys the process and closes its streams; a later start opens a new dumper and file.
 */
package com.lt.xd.game.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class LogcatHelper {

    public static final String TAG = "LogcatHelper";
    /**
     * volatile lets the double-checked locking in newInstance publish a fully built instance to
     * other threads.
     */
    private volatile static LogcatHelper mInstance;
    private static String pathLogcat;
    private LogDumper mLogDumper;
    private int mPid;
    String cmds = null;


    private LogcatHelper(Context context) {
        init(context);
        mPid = android.os.Process.myPid();
    }

    /**
     * context is used only by the call that creates the instance; later arguments are ignored.
     */
    public static LogcatHelper newInstance(Context context) {
        if (mInstance == null) {
            synchronized (LogcatHelper.class) {
                if (mInstance == null) {
                    mInstance = new LogcatHelper(context);
                }
            }
        }
        return mInstance;
    }

    private void init(Context context) {
        pathLogcat = context.getExternalFilesDir(null) + "/log/";

        File file = new File(pathLogcat);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 删除过期的文件
        if (file.exists() && file.isDirectory()) {
            long curTime = new Date().getTime();
            for (File f : file.listFiles()) {

                long interval = curTime - f.lastModified();
                // 1000*60*60*24*7 is 604,800,000 ms, seven days, which still fits in an int before
                // the comparison with the long interval.
                if (interval > (1000 * 60 *60 * 24 * 7)) {
                    //删除日志文件
                    f.delete();
                    System.out.println("delete log file:" + f.getName());
                }
            }
        }
    }


    public void start() {
        // While a dumper exists, start does nothing, so repeated calls don't spawn extra threads.
        if (mLogDumper == null) {
            mLogDumper = new LogDumper(String.valueOf(mPid), pathLogcat);
            mLogDumper.start();
        }
    }

    public void stop() {
        if (mLogDumper != null) {
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }

    private class LogDumper extends Thread {
        // Each dumper's own, so an old dumper that ends after a newer one started can't end its logcat.
        private Process logcatProc;
        private FileOutputStream outputStream = null;
        private BufferedReader mReader = null;
        private boolean mIsRunning = true;
        private String mPid;

        public LogDumper(String pid, String dir) {
            mPid = pid;
            String logName = "zhj-log" + System.currentTimeMillis() + ".log";
            try {
                // If the file can't be created, outputStream stays null, and run still reads
                // logcat but writes nothing.
                outputStream = new FileOutputStream(new File(dir, logName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            }
            // Assigned to the helper's shared field for run to read; for pid 1234, grep keeps
            // lines containing "(1234)".
            cmds = "logcat  | grep \"(" + mPid + ")\"";
        }

        public void stopLogs() {
            mIsRunning = false;
        }

        @Override
        public void run() {
            try {
                // cmds is a field of the outer helper, shared with this thread.
                logcatProc = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmds});
                mReader = new BufferedReader(new InputStreamReader(logcatProc.getInputStream()), 1024);
                String line = null;
                while (mIsRunning && (line = mReader.readLine()) != null) {
                    // readLine can block past stop; this recheck keeps a line that arrives after
                    // stop from being written.
                    if (!mIsRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    if (outputStream != null && line.contains(mPid)) {
                        outputStream.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (logcatProc != null) {
                    logcatProc.destroy();
                    logcatProc = null;
                }
                if (mReader != null) {
                    try {
                        mReader.close();
                        mReader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
    }
}
