// Stand-in for NeverCrash (com.king.thread.nevercrash): hands uncaught exceptions of the main
// looper's thread and of every other thread to the handler it is given.
package com.king.thread.nevercrash;

import android.os.Looper;

public final class NeverCrash {

    public interface CrashHandler {
        void uncaughtException(Thread t, Throwable e);
    }

    public static void init(CrashHandler handler) {
        Thread.UncaughtExceptionHandler h = handler::uncaughtException;
        Looper.getMainLooper().getThread().setUncaughtExceptionHandler(h);
        Thread.setDefaultUncaughtExceptionHandler(h);
    }
}
