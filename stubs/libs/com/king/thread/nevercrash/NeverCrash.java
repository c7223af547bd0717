// Stand-in for NeverCrash (com.king.thread.nevercrash): hands the uncaught exceptions of every
// thread, the main looper's too, to the handler it is given.
package com.king.thread.nevercrash;

public final class NeverCrash {

    public interface CrashHandler {
        void uncaughtException(Thread t, Throwable e);
    }

    public static void init(CrashHandler handler) {
        // Unlike the library, the main looper is not restarted after a crash.
        Thread.setDefaultUncaughtExceptionHandler(handler::uncaughtException);
    }
}
