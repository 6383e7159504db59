/*
 * Static helpers built on the Common context: dp-to-pixel conversion, inserting a bitmap into
 * shared images, normalising the timestamps of a scanned file, and a main-process check. No method
 * keeps state between calls.
 */
package com.selteto.common.helper;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;

import com.selteto.common.Common;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CommonHelper {
    /**
     *@desc dp转px
     */
    public static int doToPx(int dipValue) {
        // Uses the system display density, not a particular context's. Adding 0.5 before the int
        // cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, which is 5 px.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public static void saveBitmapPhoto(Bitmap bm) {
        ContentResolver contentResolver = Common.get().getContext().getContentResolver();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "用户名和密码.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // If insert returns null, no row was created and nothing is written.
        Uri insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
        if (insertUri != null){
            try (OutputStream os = contentResolver.openOutputStream(insertUri)) {
                // Try-with-resources closes the stream even if compress throws.
                bm.compress(Bitmap.CompressFormat.JPEG,100,os);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void scanSingleFile(File filePath) {
        final Context context = Common.get().getContext();
        // Runs after the scan finishes and reads back the timestamps the media store recorded.
        MediaScannerConnection.scanFile(context, new String[]{filePath.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                ContentResolver contentResolver = context.getContentResolver();
                //获取扫描后的图片更新时间与添加时间
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                long fileModified = 0;
                long fileAdded = 0;
                if (cursor != null && cursor.moveToFirst()) {
                    fileModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                    fileAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    cursor.close();
                }
                //过长的时间戳按毫秒处理，转换为秒
                ContentValues values = new ContentValues();
                // A modified time longer than 10 digits is treated as milliseconds and divided by
                // 1000, so 1600000000000 becomes 1600000000. The added time is divided only when
                // it has more than 13 digits, so a 13-digit value is left as is.
                if (fileModified > 0 && Long.toString(fileModified).length() > 10) {
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, fileModified / 1000);
                }
                if (fileAdded > 0 && Long.toString(fileAdded).length() > 13) {
                    values.put(MediaStore.MediaColumns.DATE_ADDED, fileAdded / 1000);
                }
                // The update is skipped when neither timestamp needed converting.
                if (values.size() > 0) {
                    contentResolver.update(uri, values, null, null);
                }
            }
        });
    }

    public static boolean isMainProcess(Context cxt) {
        String mainProcess = cxt.getPackageName();//主进程名
        int pid = Process.myPid();//获得当前进程的id
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
        // Only the entry whose pid matches this process is checked. If none matches, the method
        // returns false.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid != pid) { // 不是当前进程，跳过
                continue;
            }
            String processName = info.processName;//当前进程名
            // A null process name, or one that differs from the package name, returns false.
            return processName != null && processName.equals(mainProcess);
        }
        return false;
    }
}
