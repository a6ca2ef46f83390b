/*
 * Installs one process-wide handler for uncaught exceptions. The first getInstance() call creates
 * it, saves the current default handler and puts itself in that handler's place. Each crash is
 * logged with the thread's name and then passed on to the saved handler, if there is one.
 */
package com.lanriren.band.utils;

import android.util.Log;

/**
 * 未捕获异常处理: 记录崩溃日志后交给系统原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler sInstance;
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
