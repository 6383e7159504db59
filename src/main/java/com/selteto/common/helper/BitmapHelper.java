/*
 * Downloads an image from a URL on a BambooTask and hands either the decoded Bitmap or an error to
 * a callback. getBitmap does the blocking fetch, and loadUrlPicture wraps it with input checks and
 * result dispatch.
 */
package com.selteto.common.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selteto.common.BambooTask;
import com.selteto.common.BambooTaskCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class BitmapHelper {
    public static void loadUrlPicture(String url, BambooTaskCallback<Bitmap> callback) {
        // With no callback there is nowhere to report, so no work is started.
        if (null == callback) {
            return;
        }
        // A null or empty URL is reported at once on the caller's thread, before any task is
        // queued.
        if (null == url || url.length() < 1) {
            callback.onError(-1, "Load picture error");
            return;
        }

        BambooTask.addATask(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = getBitmap(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null bitmap covers both an exception from getBitmap and data that could not be
            // decoded, so both give error -1.
            if (null != bitmap) {
                callback.onComplete(bitmap);
            } else {
                callback.onError(-1, "Load picture error");
            }
        });
    }

    private static Bitmap getBitmap(String url) {
        URL imageUrl = null;
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            imageUrl = new URL(url);
            URLConnection urlConnection = imageUrl.openConnection();
            // Connect and read each time out after 15 * 1000 = 15000 milliseconds.
            urlConnection.setConnectTimeout(15 * 1000);
            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            is = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
