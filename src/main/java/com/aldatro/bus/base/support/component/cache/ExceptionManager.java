/*
 * Process-wide handler for throwables, mainly out-of-memory errors. After init stores the
 * application context, handle first reports the error with a toast when OomDetector approves and
 * AppState.enabled is set. It then offers the error to the optional OomHandler, and if that
 * handler is absent or returns false, an OutOfMemoryError triggers two System.gc requests. Toasts
 * raised off the main thread are posted to it, and the singleton and main Handler are created
 * lazily through holder classes.
 */
package com.aldatro.bus.base.support.component.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evvenix.AppState;

public class ExceptionManager {
    private static final String TAG = "ExceptionManager";
    private volatile OomHandler oomListener;
    private volatile Context context;

    private ExceptionManager() {
    }

    public void init(Context context) {
        // Double-checked locking: only the first non-null context is kept, and its application
        // context is stored so no Activity is retained.
        if (null != context && null == this.context) {
            synchronized (this) {
                if (null == this.context) {
                    this.context = context.getApplicationContext();
                }
            }
        }
    }

    public void handle(Throwable t) {
        if (null != t) {
            reportOom(t);

            // Read the volatile field once so a concurrent setOomListener cannot swap the handler
            // between the null check and the call.
            OomHandler handler = this.oomListener;
            boolean handled = false;
            if (null != handler) {
                handled = handler.handle(t);
            }

            if (!handled) {
                if (t instanceof OutOfMemoryError) {
                    forceGc((OutOfMemoryError) t);
                }
            }
        }
    }

    public void setOomListener(OomHandler oomListener) {
        this.oomListener = oomListener;
    }

    public void forceGc(OutOfMemoryError e) {

        if (context != null) {
        }

        System.gc();
        System.gc();
    }


    private void reportOom(Throwable t) {
        // Before init, context is null and no report is made.
        Context localContext = this.context;

        if (null != localContext && OomDetector.shouldReport(localContext, t)) {
            if (AppState.enabled) {
                showToast(localContext, "OOM occurs!!!");
            }
        }
    }


    private static void showToast(final Context context, final CharSequence message) {
        // Toast needs a Looper thread, so calls from other threads are posted to the main handler.
        if (isMainThread()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            MainHandlerHolder.mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                }
            });
        }

    }

    private static boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        return mainLooper != null && mainLooper.getThread() == Thread
                .currentThread();
    }


    public interface OomHandler {
        boolean handle(Throwable t);
    }

    public static ExceptionManager getInstance() {
        return InstanceHolder.instance;
    }

    static final class InstanceHolder {
        static final ExceptionManager instance = new ExceptionManager();
    }


    private static class MainHandlerHolder {
        static final Handler mainHandler = new Handler(Looper.getMainLooper());
    }

}
