/*
 * Handles uncaught exceptions. It writes the stack trace to a timestamped .log file in the save
 * directory and shows a long toast from a helper thread. It then waits 3 seconds so the toast can
 * appear, and kills the process. The save directory and the previous default handler are captured
 * in the constructor, so it should be built after BaseApplication has set BASE_SD_SAVE_DIR. The
 * constructor does not register it as the default handler.
 */
package com.library.base;

import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.library.utils.FileUtil;
import com.library.utils.ToastUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import static com.library.base.BaseConstant.BASE_SD_SAVE_DIR;

public class DroidUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String savePath;


    public DroidUncaughtExceptionHandler(Context context) {
        this.context = context;
        this.savePath = BASE_SD_SAVE_DIR;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for every input, including null, so each crash ends in the
        // sleep and killProcess.
        if (!handleException(ex)) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            killProcess();
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        new Thread(() -> {
            // A toast needs a Looper on its thread. loop() keeps this helper thread alive until
            // the process is killed.
            Looper.prepare();
            ToastUtil.showToastLong(context, "发生了一个错误，程序即将退出, 请到" + savePath + " 处查看日志");
            Looper.loop();
        }).start();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        saveLog(sw.toString());
        return true;
    }

    private void saveLog(String result) {
        FileUtil.makeDirs(savePath);
        InputStream inputStream = new ByteArrayInputStream(result.getBytes());
        FileUtil.writeFile(new File(new File(savePath), getCreateTime() + ".log"), inputStream, false);
    }

    private void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private String getCreateTime() {
        // Files are named by this pattern, for example yyyy-MM-dd-HH-mm-ss.log, so two crashes
        // within the same second share a name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        return dateFormat.format(new Date());
    }
}
