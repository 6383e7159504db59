/*
 * Keeps an in-memory list of BambooLog entries waiting to be uploaded, mirrors it to a
 * one-entry-per-line file in the app cache directory, and drops each entry once its upload
 * succeeds. The constructor registers with Common's lifecycle callbacks. When an activity resumes,
 * the file is merged into the list, and when an activity saves instance state, the file is
 * rewritten from the list.
 */
package com.selteto.common.exception;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;
import com.selteto.common.SDKLog;
import com.selteto.common.net.HttpCallback;
import com.selteto.common.net.HttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class LoggerStorage extends ActivityLifecycleCallback {
    private static final String TAG = "LoggerStorage";
    private static final String FILE_NAME = "CommonLog";

    /**
     * Duplicates are kept out with contains, so whether two logs count as the same depends on
     * BambooLog's equals.
     */
    private final ArrayList<BambooLog> bambooLogList = new ArrayList<>();

    public LoggerStorage() {
        Common.get().registerLifecycleCallback(this);
    }

    /**
     * Saving an entry already held changes nothing, so the same log never produces a second
     * upload.
     */
    public synchronized void save(BambooLog bambooLog) {
        if (!bambooLogList.contains(bambooLog)) {
            bambooLogList.add(bambooLog);
        }

        testPrint("保存日志", bambooLogList);
    }

    public synchronized void delete(BambooLog bambooLog) {
        bambooLogList.remove(bambooLog);
        testPrint("删除日志", bambooLogList);
    }

    // 上报缓存下来的CommonLog。
    public synchronized void reportLocalLogger() {
        testPrint("上报缓存日志", bambooLogList);

        // Each entry gets its own callback, so a success removes exactly that entry. Failed
        // entries stay and are sent again on the next call.
        for (BambooLog log : bambooLogList) {
            HttpClient.errorReport(log, new LogHttpCallback(log));
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The file is merged into the list rather than replacing it, so entries saved in memory
        // but not yet written to disk are kept.
        getLogFromFile();

        SDKLog.i(TAG, "本地缓存日志数量：" + bambooLogList.size());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        saveToFile();
    }

    private void getLogFromFile() {
        testPrint("文件读取之前", bambooLogList);
        File file = getFile();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line = null;
            // Each line is one entry as written by saveToFile. Lines equal to a log already held
            // are skipped, so repeated resumes add no duplicates.
            while ((line = br.readLine()) != null) {
                BambooLog log = BambooLog.create(line);
                if(!bambooLogList.contains(log)) {
                    bambooLogList.add(log);
                }
            }
            testPrint("文件读取之后", bambooLogList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole file. An empty list writes zero bytes, which clears any entries
     * persisted earlier.
     */
    public void saveToFile() {
        testPrint("需要保存到磁盘的日志", bambooLogList);
        File file = getFile();

        StringBuilder stringBuilder = new StringBuilder();
        if (bambooLogList.size() > 0) {
            for (BambooLog log : bambooLogList) {
                stringBuilder.append(log.serialization());
                stringBuilder.append("\n");
            }
        }
        String content = stringBuilder.toString();

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            byte[] buff = content.getBytes();
            outputStream.write(buff, 0, buff.length);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creating a missing file lets getLogFromFile open it on first run without a
     * FileNotFoundException. A failed create is only printed.
     */
    private File getFile() {
        Context context = Common.get().getContext();

        File cacheFile = context.getCacheDir();
        File file = new File(cacheFile.getAbsolutePath(), FILE_NAME);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void testPrint(final String prompt, ArrayList<BambooLog> logs) {
    }

    public class LogHttpCallback implements HttpCallback {
        private BambooLog bambooLog;

        public LogHttpCallback(BambooLog bambooLog) {
            this.bambooLog = bambooLog;
        }

        @Override
        public void onSuccess(String content) {
            LoggerStorage.this.delete(bambooLog);
        }

        @Override
        public void onFail(int code, String error) {

        }
    }
}
