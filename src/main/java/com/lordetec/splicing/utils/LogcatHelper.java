/*
 * Captures this process's error-level logcat output into a timestamped file under an "mtLog"
 * folder on external storage. getInstance builds one shared helper whose constructor resolves and
 * creates the folder and records the process id. start launches a LogDumper thread that runs
 * logcat through a shell and copies matching lines to the file, and stop asks that thread to
 * finish. PATH_LOGCAT is static and shared by init, start and each dumper; while it is null, start
 * does nothing.
 */
package com.lordetec.splicing.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {
    /**
     * Created on the first getInstance call; later calls return it whatever Context they pass.
     */
    private static LogcatHelper INSTANCE;
    private String TAG = "LogcatHelper";

    // path of log
    private static String PATH_LOGCAT;
    // log builder，formatting log
    private LogDumper mLogDumper = null;
    //pid
    private int mPId;

    /**
     * initialize style：initialize log configuration
     */
    public void init() {
        // PATH_LOGCAT is assigned only while external storage is mounted. Without it there is
        // no log folder, and start does nothing.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            PATH_LOGCAT = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + File.separator + "mtLog";
        }
        // Because PATH_LOGCAT is static, a path kept from an earlier call made while storage was
        // mounted is still used now.
        if (PATH_LOGCAT == null) {
            return;
        }

        File file = new File(PATH_LOGCAT);
        if (Config.mLog_STA)
            Log.e(TAG, "存储位置：" + PATH_LOGCAT);
        // mkdirs also creates missing parent folders; whether it worked is only reported through
        // the debug log below.
        if (!file.exists()){
            file.mkdirs();
        }
        if (Config.mLog_STA)
            Log.e(TAG, "文件是否存在：" + file.exists());
    }

    private LogcatHelper(Context context) {
        init();
        mPId = android.os.Process.myPid();
    }

    /**
     * 获取文件名
     */
    public String getFileName(){
        // Second-resolution local timestamp used as the log file's base name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String time = format.format(new Date(System.currentTimeMillis()));
        return time;
    }

    public static LogcatHelper getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new LogcatHelper(context);
        }
        return INSTANCE;
    }

    /**
     * open log
     */
    public void start() {
        if (PATH_LOGCAT == null) {
            return;
        }
        File file = new File(PATH_LOGCAT);
        if (Config.mLog_STA)
            Log.e(TAG, "start 存储位置：" + PATH_LOGCAT);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (Config.mLog_STA)
            Log.e(TAG, "start 文件是否存在：" + file.exists());
        // A dumper is kept until stop clears it, and a Thread can be started only once, so start
        // must not be called twice without a stop between.
        if (mLogDumper == null)
            mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
        mLogDumper.start();
    }

    /**
     * close log
     */
    public void stop() {
        if (mLogDumper != null) {
            // Only sets a flag; the dumper notices it after its next line arrives, so logcat and
            // the file stay open until then.
            mLogDumper.stopLogs();
            mLogDumper = null;
        }
    }


    private class LogDumper extends Thread {

        private Process logcatProc;
        private BufferedReader mReader = null;
        private volatile boolean mRunning = true;
        String cmds = null;
        private String mPID;
        private FileOutputStream out = null;

        public LogDumper(String pid, String dir) {
            mPID = pid;
            try {
                // If the file cannot be opened, out stays null and the thread still runs logcat
                // but writes nothing.
                out = new FileOutputStream(new File(dir, getFileName()+".log"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            /**
             *
             * log level：*:v , *:d , *:w , *:e , *:f , *:s
             *
             * Show the current mPID process level of E log.
             *
             */
            cmds = "logcat *:e " + " | grep \"(" + mPID + ")\"";
        }

        public void stopLogs() {
            // mRunning is volatile, so the run thread sees this change made from stop's thread.
            mRunning = false;
        }

        @Override
        public void run() {
            try {
                // The command holds a pipe, so a shell runs it.
                logcatProc = Runtime.getRuntime().exec(new String[]{"sh", "-c", cmds});
                mReader = new BufferedReader(new InputStreamReader(
                        logcatProc.getInputStream()), 1024);
                String line = null;
                // The flag is tested again after the blocking read returns, so a stop made during
                // that wait drops the line just read.
                while (mRunning && (line = mReader.readLine()) != null) {
                    if (!mRunning) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Second filter: the line must contain the pid digits somewhere, which grep's
                    // "(pid)" match already implies.
                    if (out != null && line.contains(mPID)) {
                        out.write((line + "\n").getBytes());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs however the loop ends, killing the logcat process and closing the reader
                // and the file.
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
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    out = null;
                }
            }
        }
    }
}
