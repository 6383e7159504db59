/*
 * Persists the event cache as a text file in the app's cache directory, one event string per line.
 * Creating an instance queues a read of the file onto EventCache's executor, and writeToFile
 * rewrites the whole file from the current list on that same executor, so reads, writes and list
 * changes never overlap.
 */
package com.mibelix.analytics.storage;

import android.content.Context;
import android.util.Log;

import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.exception.ErrorReporter;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EventStorage {

    private static final String TAG = "EventStorage";
    /**
     * Same limit as the cache; a longer file is read only up to its first 800 lines.
     */
    private static final int MAX_EVENT_NUM = 800;
    private static final String FILE_NAME = "AnalyticsEvent";
    private final File mEventFile;

    public EventStorage(Context context) {
        File cacheDir = context.getCacheDir();
        mEventFile = new File(cacheDir.getAbsolutePath(), FILE_NAME);
        // The read is queued, so saved events reach the list only after the executor runs it.
        readEventFromFile();
    }

    private void readEventFromFile() {
        EventCache.getInstance().postRunnable(() -> {
            if (mEventFile.exists()) {
                FileInputStream fileInputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    fileInputStream = new FileInputStream(mEventFile);
                    bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                    List<String> event = new ArrayList<>();
                    String line = null;
                    do {
                        line = bufferedReader.readLine();
                        if (line == null) break;
                        event.add(line);
                    } while (event.size() < MAX_EVENT_NUM);
                    SDKLog.debug(TAG, "readEventFromFile: \u8bfb\u53d6 " + event.size() + "\u6761");
                    // Passes the lines to EventCache.addEvent, which queues another task; the
                    // cache's duplicate check keeps lines already in the list from being added
                    // twice.
                    addEvent(event);
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorReporter.reportException("BamBooAnalytics",
                            "EventStorage_readEventFromFile", e);
                } finally {
                    closeStream(bufferedReader);
                    closeStream(fileInputStream);
                }
            }
        });

    }

    public void writeToFile() {
        // Runs on the cache executor through getEvent, so the list cannot change while it is being
        // written.
        EventCache.getInstance().getEvent(eventList -> {
            if (!createFile()) {
                return;
            }
            FileOutputStream fileOutputStream = null;
            try {
                // Opening without append truncates the file, so each call replaces the saved list,
                // and an empty list leaves an empty file.
                fileOutputStream = new FileOutputStream(mEventFile);
                SDKLog.debug(TAG, "writeToFile: \u5b58\u50a8 " + eventList.size() + "\u6761");
                for (String event : eventList) {
                    // getBytes uses the platform default charset, which is also what the reader
                    // decodes with.
                    byte[] eventBytes = (event + "\n").getBytes();
                    fileOutputStream.write(eventBytes, 0, eventBytes.length);
                }
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.reportException("BamBooAnalytics",
                        "EventStorage_saveToFile", e);
            } finally {
                closeStream(fileOutputStream);
            }
        });
    }

    private boolean createFile() {
        try {
            if (!mEventFile.exists()) {
                // Returns false only when the file is missing and createNewFile reports it was not
                // created. An IOException is printed and true is returned, so the write is still
                // attempted.
                boolean fileIsSuccess = mEventFile.createNewFile();
                if (!fileIsSuccess) Log.e(TAG, "\u4e8b\u4ef6\u7f13\u5b58\u6587\u4ef6\u521b\u5efa\u5931\u8d25");
                return fileIsSuccess;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    private void addEvent(List<String> list) {
        if (list != null && list.size() > 0) {
            EventCache.getInstance().addEvent(list);
        }
    }

    private void closeStream(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void testPrint(String msg, List<String> eventList) {
    }
}
