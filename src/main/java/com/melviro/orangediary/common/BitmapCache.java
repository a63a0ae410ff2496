/*
 * displayBmp answers from the soft-reference map at once when it can; otherwise one shared
 * background thread decodes the file, stores the result and posts the callback to the main thread.
 * The map belongs to each instance, and get and put are synchronized because the worker writes to
 * it while the main thread reads it.
 */
package com.melviro.orangediary.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small thumbnails of local photos off the main thread and keeps them in memory by path.
 */
public class BitmapCache {

    // A daemon thread, so a pending load never keeps the process alive.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BitmapCache");
        t.setDaemon(true);
        return t;
    });

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Soft references let the system reclaim thumbnails under memory pressure, so a hit can later
     * become a miss and a reload.
     */
    private final Map<String, SoftReference<Bitmap>> cache = new HashMap<>();

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }

    /**
     * Decodes sourcePath down-sampled; thumbPath is never set by the callers (always empty) and is
     * not read. The callback runs on the main thread with sourcePath as params[0]; a failed decode
     * delivers null.
     */
    public void displayBmp(ImageView iv, String thumbPath, String sourcePath, ImageCallback callback) {
        // On a hit the callback runs synchronously on the calling thread, before displayBmp
        // returns.
        Bitmap cached = get(sourcePath);
        if (cached != null) {
            callback.imageLoad(iv, cached, sourcePath);
            return;
        }
        executor.execute(() -> {
            Bitmap bmp = null;
            try {
                bmp = Bimp.decode(sourcePath, Bimp.THUMB_SIZE);
            } catch (IOException e) {
                // delivered as null
            }
            // Failed decodes are not cached, so the next request for that path tries again.
            if (bmp != null) {
                put(sourcePath, bmp);
            }
            Bitmap result = bmp;
            handler.post(() -> callback.imageLoad(iv, result, sourcePath));
        });
    }

    private synchronized Bitmap get(String key) {
        SoftReference<Bitmap> ref = cache.get(key);
        return ref == null ? null : ref.get();
    }

    private synchronized void put(String key, Bitmap bmp) {
        cache.put(key, new SoftReference<>(bmp));
    }
}
