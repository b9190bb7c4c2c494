/*
 * Sends each log message both to the Android log and to a text file per day, dropping messages
 * below a minimum level. Each level method checks the gate, writes to android.util.Log with a
 * caller prefix taken from the stack, and then passes the plain message to println. println and
 * getPrintStream are synchronized on the class and share the open stream and the day it belongs
 * to. getPrintStream reopens the file when the day changes or no stream is open, and then prunes
 * the folder to the last three days.
 */
package com.zalroro.common.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class LogUtil {
    /**
     * Master switch checked by every entry point; when false, nothing reaches the Android log or
     * the file.
     */
    private static boolean enableLog = true;

    /**
     * A larger value is more severe; a message is kept only if its level's value is at least
     * logLevel's value.
     */
    public enum Level {
        Verbose(1),
        Debug(2),
        Information(3),
        Warning(4),
        Error(5);
        protected int value;
        Level(int value){
            this.value = value;
        }
    }

    /**
     * Minimum level kept; at Warning (4), for example, d (2) returns at once while e (5) is
     * written.
     */
    public static Level logLevel = Level.Verbose;

    private static final int LOG_FILE_SAVE_DAYS = 3;
    private static final String Log_Tag = "LogUtil";

    private static PrintStream stream = null;
    /**
     * Day number (epoch milliseconds divided by 86,400,000) that the open stream writes to; -1
     * until a file has been opened.
     */
    private static long dateInProcessing = -1;
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    public static void d(String tag, String msg) {
        if (!enableLog || logLevel.value > Level.Debug.value) {
            return;
        }

        // As in every level method, the Android line joins the caller prefix straight onto msg,
        // while the file line from println carries only tag and msg.
        Log.d(tag, getFunctionName(tag).concat(msg));
        LogUtil.println(Level.Debug, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (!enableLog || logLevel.value > Level.Debug.value) {
            return;
        }

        Log.d(tag, getFunctionName(tag).concat(msg), tr);
        LogUtil.println(Level.Debug, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        if (!enableLog || logLevel.value > Level.Error.value) {
            return;
        }

        Log.e(tag, getFunctionName(tag).concat(msg));
        LogUtil.println(Level.Error, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!enableLog || logLevel.value > Level.Error.value) {
            return;
        }

        Log.e(tag, getFunctionName(tag).concat(msg), tr);
        LogUtil.println(Level.Error, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        if (!enableLog || logLevel.value > Level.Information.value) {
            return;
        }

        Log.i(tag, getFunctionName(tag).concat(msg));
        LogUtil.println(Level.Information, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (!enableLog || logLevel.value > Level.Information.value) {
            return;
        }

        Log.i(tag, getFunctionName(tag).concat(msg), tr);
        LogUtil.println(Level.Information, tag, msg, tr);
    }

    private static synchronized void println(Level level, String tag, String message,
                                Throwable exception) {
        if (!enableLog || logLevel.value > level.value) {
            return;
        }

        Date now = new Date();
        // Null when storage is unmounted or the file could not be opened; the message then goes to
        // the Android log only.
        PrintStream stream = getPrintStream(now.getTime());
        if (stream != null) {
            try {
                // One tab-separated line: timestamp, enum constant name, tag, message.
                stream.println(dateFormatter.format(now) + "\t" + level + "\t" + tag + "\t" + message);
                if (exception != null) {
                    stream.println(exception.getMessage());
                    exception.printStackTrace(stream);
                }

                // Flushed after each message so the file holds it even if the process dies before
                // the stream is closed.
                stream.flush();
            } catch (Exception ex) {
                Log.e(Log_Tag, "Error in creating Log File: " + ex.getMessage());
            }
        }
    }

    private static synchronized PrintStream getPrintStream(
            long now) {
        // Whole days since the epoch in UTC, so files roll at UTC midnight: 172,800,000 ms gives
        // day 2 and the file log_2.txt.
        long date = now / (1000 * 60 * 60 * 24);
        // Reopens when no day is set, the day has changed, or an earlier open failed and left the
        // stream null.
        if (dateInProcessing < 0 || dateInProcessing != date
                || stream == null) {
            if (stream != null) {
                stream.close();
                stream = null;
            }

            // Without mounted storage there is no log folder (getDirPath would throw), so the
            // file gets nothing until it is mounted.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            String dir = FileUtil.getInstance().getDirPath(FileUtil.LOG_DIR);
            try {
                // Append mode, so a restart on the same day adds to that day's file.
                String filePath = dir + File.separator + "log_" + date + ".txt";
                FileOutputStream out = new FileOutputStream(filePath, true);

                stream = new PrintStream(out);
                // Set only after a successful open; on failure the stream stays null and the next
                // message tries again.
                dateInProcessing = date;
            } catch (FileNotFoundException ex) {
                Log.e(Log_Tag, "Error in creating Log File: " + ex.getMessage(), ex);
            }

            // Pruning runs only when the file is reopened, and even when the open failed.
            File folder = new File(dir);
            File[] files = folder.listFiles();
            if (files != null) {
                // Delete old log files but keep max 3 days of logs.
                final HashMap<String, Object> map = new HashMap<String, Object>();
                // For day 100 the kept names are log_100.txt, log_99.txt and log_98.txt; every
                // other entry in the folder, whatever its name, is deleted.
                for (int i = 0; i < LOG_FILE_SAVE_DAYS; i++) {
                    map.put("log_" + (date - i) + ".txt", null);
                }
                for (final File file : files) {
                    String name = file.getName();
                    if (!map.containsKey(name)) {
                        file.delete();
                    }
                }
            }
        }

        return stream;
    }

    public static void v(String tag, String msg) {
        if (!enableLog || logLevel.value > Level.Verbose.value) {
            return;
        }

        Log.v(tag, getFunctionName(tag).concat(msg));
        LogUtil.println(Level.Verbose, tag, msg, null);
    }

    public static void v(String tag, String msg, Throwable tr) {
        if (!enableLog || logLevel.value > Level.Verbose.value) {
            return;
        }

        Log.v(tag, getFunctionName(tag).concat(msg), tr);
        LogUtil.println(Level.Verbose, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        if (!enableLog || logLevel.value > Level.Warning.value) {
            return;
        }

        Log.w(tag, getFunctionName(tag).concat(msg));
        LogUtil.println(Level.Warning, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (!enableLog || logLevel.value > Level.Warning.value) {
            return;
        }

        Log.w(tag, getFunctionName(tag).concat(msg), tr);
        LogUtil.println(Level.Warning, tag, msg, tr);
    }

    private static String getFunctionName(String tag) {
        // Returns a prefix for the first stack frame that is not native, not in Thread and not in
        // LogUtil, which is the frame that called the level method.
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();

        if (sts != null) {
            for (StackTraceElement st : sts) {
                if (st.isNativeMethod()) {
                    continue;
                }
                if (st.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (st.getClassName().equals(
                        LogUtil.class.getName())) {
                    continue;
                }
                // Yields for example "MyTag[ main: Foo.java: 42 doWork ]", onto which the level
                // method appends msg.
                return tag.concat("[ ").concat(
                        Thread.currentThread().getName()).concat(": ").concat(
                        st.getFileName()).concat(": ").concat(
                        String.valueOf(st.getLineNumber())).concat(
                        " ").concat(st.getMethodName()).concat(" ]");
            }
        }

        // Reached only if every frame was skipped; the Android line then holds msg alone.
        return "";
    }
}
