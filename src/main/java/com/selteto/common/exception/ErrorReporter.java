/*
 * Static entry points that turn crashes, caught exceptions and messages into BambooLog entries and
 * send them with HttpClient.errorReport. Each report is first saved to a shared LoggerStorage and
 * deleted only after the server accepts it, so failed uploads stay stored. In dev mode nothing is
 * stored or sent. setUncaughtExceptionHandler must be called for crashes to reach reportCrash.
 */
package com.selteto.common.exception;

import com.selteto.common.AppConfig;
import com.selteto.common.SDKLog;
import com.selteto.common.net.HttpCallback;
import com.selteto.common.net.HttpClient;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class ErrorReporter {
    private static final String TAG = "ErrorReporter";

    /**
     * Shared by every report and by cacheLog; holds entries not yet confirmed by the server.
     */
    private static final LoggerStorage loggerStorage = new LoggerStorage();

    public static void setUncaughtExceptionHandler() {
        //捕获异常
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default handler is kept inside the wrapper so it still runs after the crash
        // report.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultUncaughtExceptionHandler(defaultUncaughtExceptionHandler));
    }

    public static void cacheLog(){
        try {
            loggerStorage.saveToFile();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * 上报崩溃
     *
     * @param model 模块
     * @param ex    异常
     */
    public static void reportCrash(String model, Throwable ex, HttpCallback callback) {
        if (ex != null) {
            // Crashes carry an empty tag and are not filtered on model, unlike the other report
            // methods.
            uploadExceptionToServer(model, ErrorType.CRASH, "", ex, callback);
        }
    }

    /**
     * 上报异常
     *
     * @param model     模块
     * @param exception 异常
     */
    public static void reportException(String model, String tag, Exception exception) {
        if (notEmpty(model) && exception != null) {
            uploadExceptionToServer(model, ErrorType.EXCEPTION, tag, exception, null);
        }
    }

    /**
     * 上报错误
     *
     * @param model 模块
     * @param log   错误信息
     */
    public static void reportError(String model, String tag, String log) {
        // A null or empty model or log drops the report silently, e.g. reportError("", tag, log)
        // sends nothing.
        if (notEmpty(model) && notEmpty(log)) {
            report(model, ErrorType.ERROR, tag, log, null);
        }
    }

    /**
     * 上报日志
     *
     * @param model 模块
     * @param log   日志
     */
    public static void reportLog(String model, String tag, String log) {
        if (notEmpty(model) && notEmpty(log)) {
            // Uses ErrorType.ERROR, as reportError does.
            report(model, ErrorType.ERROR, tag, log, null);
        }
    }

    private static boolean notEmpty(CharSequence str) {
        return str != null && str.length() > 0;
    }

    private static void uploadExceptionToServer(String model, ErrorType type, String tag, Throwable ex, HttpCallback callback) {
        try {
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            // Renders the full stack trace, including causes, as the log text.
            ex.printStackTrace(printWriter);
            printWriter.flush();
            info.flush();
            String logs = info.toString();
            printWriter.close();
            info.close();

            report(model, type, tag, logs, callback);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void report(String model, ErrorType type, String tag, String msg, HttpCallback callback) {
        //非Debug模式下上报日志
        if (AppConfig.getInstance().getIsDev()) {
            SDKLog.i(TAG, "Debug模式 忽略日志上报");
            return;
        }
        BambooLog bambooLog = new BambooLog(model, type, tag, msg);
        // Saved before the request so the entry survives a failed upload; onFail leaves it in
        // storage.
        loggerStorage.save(bambooLog);
        HttpClient.errorReport(bambooLog, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                //上报成功删除本地文件数据
                loggerStorage.delete(bambooLog);
                if (callback != null) {
                    callback.onSuccess(json);
                }
                // After each success, asks the storage to report the entries it still holds.
                loggerStorage.reportLocalLogger();
            }

            @Override
            public void onFail(int code, String msg) {
                SDKLog.e(TAG, "onFail: " + code + "  " + msg);
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }


    public enum ErrorType {
        CRASH,
        EXCEPTION,
        ERROR
    }
}
