/*
 * Keeps app icons, drawn as bitmaps, in a process-wide in-memory LRU cache keyed by package name.
 * An IconLoadTask runs on the one-thread executor. It loads a package's icon, draws it into a
 * bitmap of the requested size, posts that bitmap through a Handler whose handleMessage passes it
 * to a BitmapCallback, and then stores it in the cache, where get reads it back. The enabled flag,
 * checked at the start of each task, gates all of this work.
 */
package com.jalrolix.cleaner.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapCache {
    BitmapLruCache memoryCache;
    /**
     * Created eagerly when the class loads and returned by getInstance, though the public
     * constructor can still make separate caches.
     */
    private static BitmapCache instance = new BitmapCache();
    final class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> {
        final BitmapCache outer;
        BitmapLruCache(BitmapCache outer, int maxSize) {
            super(maxSize);
            this.outer = outer;
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counted in bytes, so maxSize is a byte limit.
            return value.getByteCount();
        }
    }

    public final class ResultHandler extends Handler {
        final BitmapCache outer;
        final String packageName;
        final BitmapCallback callback;

        public ResultHandler(BitmapCache outer, BitmapCallback callback, String packageName) {
            this.outer = outer;
            this.callback = callback;
            this.packageName = packageName;
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the looper this Handler was bound to when it was built, so the callback gets
            // the bitmap on that thread, not on the executor's.
            callback.onBitmapLoaded((Bitmap) msg.obj);
        }
    }

    public boolean enabled;
    public ExecutorService executor;
    int maxCacheSize;

    public final class IconLoadTask implements Runnable {
        final BitmapCache outer;
        final PackageInfo packageInfo;
        final PackageManager packageManager;
        final Drawable fallbackIcon;
        final int width;
        final int height;
        final Handler handler;
        final String packageName;

        public IconLoadTask(BitmapCache outer, PackageInfo packageInfo, PackageManager packageManager, int width, int height,
                            Handler handler, String packageName) {
            this.outer = outer;
            this.packageInfo = packageInfo;
            this.packageManager = packageManager;
            this.fallbackIcon = null;
            this.width = width;
            this.height = height;
            this.handler = handler;
            this.packageName = packageName;
        }

        @Override
        public final void run() {
            // When disabled the task does nothing: no message is sent and the callback is never
            // called.
            if (outer.enabled) {
                Drawable icon = this.packageInfo.applicationInfo.loadIcon(this.packageManager);
                Bitmap bitmap = BitmapCache.drawableToBitmap(
                        icon != null ? icon : this.fallbackIcon, this.width, this.height);
                Message message = handler.obtainMessage();
                message.obj = bitmap;
                handler.sendMessage(message);
                // The bitmap is posted before it is cached, and an entry already present for this
                // package is kept rather than replaced.
                if (outer.get(packageName) == null) {
                    outer.memoryCache.put(packageName, bitmap);
                }
            }
        }
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap.Config bitmapConfig;
        Bitmap bitmap;
        Canvas canvas;
        // Opaque drawables use RGB_565 at 2 bytes per pixel and others use ARGB_8888 at 4, so a
        // 48x48 icon costs 4,608 or 9,216 bytes toward the cache limit.
        if (drawable.getOpacity() != PixelFormat.OPAQUE) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        } else {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        bitmap = Bitmap.createBitmap(width, height, bitmapConfig);
        canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public BitmapCache() {
        this.enabled = true;
        this.maxCacheSize = (int) Runtime.getRuntime().maxMemory();
        this.executor = Executors.newFixedThreadPool(1);
        // The cache may hold one eighth of the heap limit in bytes: with a 256 MiB limit,
        // 268,435,456 / 8 = 33,554,432 bytes before least-recently-used icons are evicted.
        this.memoryCache = new BitmapLruCache(this, this.maxCacheSize / 8);
    }

    public final Bitmap get(String packageName) {
        // Returns null on a miss, and a hit also marks the entry as most recently used.
        return memoryCache.get(packageName);
    }
}
