package com.norneVio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads one picture from a URL on a worker thread and hands the decoded bitmap back on the main
 * thread.
 */
public class NormalLoadPictrue {

    public interface PicLoadListener {
        void onLoaded(Bitmap bitmap);

        // 加载失败：默认不处理
        default void onFail() {
        }
    }

    /**
     * The main looper carries every answer back to the UI thread, whatever thread called
     * getPicture.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Each call starts its own thread and cannot be cancelled; exactly one of onLoaded or onFail
     * follows.
     */
    public void getPicture(final String url, final PicLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                InputStream is = null;
                try {
                    is = new URL(url).openStream();
                    // Data that cannot be decoded gives null without an exception, and that also
                    // ends in onFail.
                    bitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                }

                final Bitmap result = bitmap;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result covers both a failed download and undecodable data.
                        if (result != null)
                            listener.onLoaded(result);
                        else
                            listener.onFail();
                    }
                });
            }
        }).start();
    }
}
