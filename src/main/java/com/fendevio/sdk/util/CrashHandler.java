package com.fendevio.sdk.util;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception of the app, then hands it on to the handler that was installed
 * before, so the app still ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String tag = "";

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** tag is put in front of the logged report; "" for none. */
    public void init(Context context, String tag) {
        this.tag = tag == null ? "" : tag;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Calling init again must not record this handler as its own predecessor. That would make
        // uncaughtException call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.msg(tag + "crash in " + thread.getName() + ": " + Log.getStackTraceString(ex));
        // With no earlier handler the crash is only logged, and this handler does not end the
        // process itself.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
