/*
 * Takes over as the process-wide handler for uncaught exceptions: it reports the crash through
 * ErrorReporter, waits, then passes the exception on to the handler that was installed before it.
 * ErrorReporter.setUncaughtExceptionHandler supplies that earlier handler through the constructor.
 */
package com.selteto.common.exception;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.selteto.common.Common;
import com.selteto.common.R;
import com.selteto.common.helper.SystemHelper;
import com.selteto.common.net.HttpCallback;

public class DefaultUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was the default before this one; uncaughtException always ends by calling
     * it.
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private static final String TAG = "UncaughtException";

    public DefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.uncaughtExceptionHandler = uncaughtExceptionHandler;
    }

    private static final int MSG_TERMINATION = 100;
    private static final int MSG_SHOW_TOAST = 101;
    /**
     * Runs on the main looper and kills the process or shows the crash toast when a
     * MSG_TERMINATION or MSG_SHOW_TOAST message arrives.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TERMINATION) {
                termination();
            } else if (msg.what == MSG_SHOW_TOAST) {
                showToast();
            }
        }
    };

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        //日志记录
        try {
            ErrorReporter.reportCrash("Crash", throwable, new HttpCallback() {
                @Override
                public void onSuccess(String json) {
                    // Forwards only when the callback runs on the main thread; otherwise the call
                    // after the sleep below does it.
                    if (SystemHelper.isMainThread()) {
                        uncaughtExceptionHandler.uncaughtException(thread, throwable);
                    }
                }

                @Override
                public void onFail(int code, String msg) {
                    // Keeps the stored entries on disk through LoggerStorage.saveToFile before
                    // handing over.
                    ErrorReporter.cacheLog();
                    if (SystemHelper.isMainThread()) {
                        uncaughtExceptionHandler.uncaughtException(thread, throwable);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Blocks the crashing thread for three seconds so the upload started above can finish. In
        // dev mode report returns early and the callback never runs, so only the call after this
        // wait forwards the exception.
        try {
            //延迟3秒
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        //退出程序
        uncaughtExceptionHandler.uncaughtException(thread, throwable);
    }

    private void showToast() {
        android.widget.Toast.makeText(Common.get().getContext(), R.string.zhuzisdk_common_crash_toast,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    private void termination() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
