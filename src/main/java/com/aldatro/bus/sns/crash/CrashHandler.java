/*
 * Logs each uncaught exception to its own file and then passes it on to whichever default handler
 * was installed before. The single shared instance is set up by init, which must run before any
 * crash so that a context exists to find the crash directory. On a crash, uncaughtException calls
 * saveCrashLog to write the time, version, device, thread and stack trace. It then either
 * delegates to the previous handler or kills the process itself.
 */
package com.aldatro.bus.sns.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions (installed by GameApplication in debuggable builds) and writes each
 * one, with the app version and device, to a crash log file in the app's "crash" directory; then
 * hands the exception on to the handler that was installed before, which ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_DIR = "crash";

    /**
     * The shared instance, created on first use by getInstance.
     */
    private static CrashHandler instance;

    /**
     * Application context, kept so the handler does not hold on to an activity; it is null until
     * init runs.
     */
    private Context context;
    /**
     * The handler that was the default before init, or null if there was none.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping this handler itself means a second init call cannot make defaultHandler point
        // back here, which would make uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The result is null when the log could not be written, so the message then reads "log:
        // null".
        File log = saveCrashLog(thread, ex);
        Log.e(TAG, "uncaught exception in " + thread.getName() + ", log: " + log, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to end the process, it is ended here; otherwise the crashed
            // thread would be left without a handler.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /** The directory crash logs are written to: external app files if mounted, else internal. */
    private File getCrashDir() {
        // getExternalFilesDir gives null when shared storage is not available, hence the fallback
        // to internal files.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, CRASH_DIR);
    }

    private File saveCrashLog(Thread thread, Throwable ex) {
        try {
            File dir = getCrashDir();
            // If the directory is missing and cannot be created, no log is written and null is
            // returned.
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            Date now = new Date();
            // The file name carries milliseconds, so two crashes in the same second still get
            // separate files.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now);
            File file = new File(dir, "crash-" + time + ".log");
            // The stack trace is rendered into memory before the file is opened.
            Writer stack = new StringWriter();
            PrintWriter printer = new PrintWriter(stack);
            ex.printStackTrace(printer);
            printer.close();
            FileWriter writer = new FileWriter(file);
            try {
                writer.write("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now) + "\n");
                writer.write(versionInfo());
                writer.write("model=" + Build.MANUFACTURER + " " + Build.MODEL + "\n");
                writer.write("android=" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n");
                writer.write("thread=" + thread.getName() + "\n\n");
                writer.write(stack.toString());
            } finally {
                // Closing in finally releases the file even when a write throws; that exception
                // then reaches the catch below.
                writer.close();
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "could not write the crash log", e);
            return null;
        }
    }

    /**
     * Returns one "version=..." line, or "version=unknown" when the package lookup fails.
     */
    private String versionInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "version=" + info.versionName + " (" + info.versionCode + ")\n";
        } catch (Exception e) {
            return "version=unknown\n";
        }
    }
}
