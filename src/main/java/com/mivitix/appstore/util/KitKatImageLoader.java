/*
 * Downloads images on a two-thread pool and keeps decoded bitmaps in one process-wide LRU cache
 * shared by every view. loadInternal tags the view with the URL and serves a cache hit at once.
 * Otherwise download runs in the background, and its result is posted back only if the view's tag
 * still matches. A view reused for another URL therefore never shows a stale image.
 */
package com.mivitix.appstore.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 轻量图片加载（无 Glide/OkHttp），兼容 Android 4.4。
 *
 * 1) Android 4.4 及以下：将域名替换为 IP 访问，并设置 Host 请求头为原域名
 * 2) 使用 createScaledBitmap 缩放并按目标区域居中裁剪；缓存以 URL 串加裁剪尺寸为键
 */
public final class KitKatImageLoader {

    /**
     * Capacity is counted in kilobytes because sizeOf returns KB, so 4096 KB in all; a 200x200
     * ARGB_8888 bitmap counts as 156.
     */
    private static final int CACHE_KB = 4 * 1024;

    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(CACHE_KB) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * At most two downloads run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private KitKatImageLoader() {
    }

    public static void loadCenterCrop(ImageView target, String url) {
        loadInternal(target, url, true);
    }

    /** 不裁剪、完整显示 */
    public static void loadFitCenter(ImageView target, String url) {
        loadInternal(target, url, false);
    }

    private static void loadInternal(final ImageView target, final String url, final boolean centerCrop) {
        if (target == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            target.setImageDrawable(null);
            return;
        }

        // The tag holds the latest URL requested for this view; the posted callbacks compare
        // against it to drop results of older requests.
        target.setTag(url);

        // For fit-center the key is the bare URL; for a crop, a view measured at a different size
        // misses the cache.
        Bitmap cached = CACHE.get(cacheKey(url, centerCrop, target.getWidth(), target.getHeight()));
        if (cached != null && !cached.isRecycled()) {
            target.setImageBitmap(cached);
            return;
        }
        // A reused view shows nothing, not its previous image, until this one has loaded.
        target.setImageDrawable(null);

        // 首次布局前 view 尺寸可能为 0，延迟再加载以提高裁剪精度
        if (centerCrop && (target.getWidth() <= 0 || target.getHeight() <= 0)) {
            // The retry runs after layout, and only if no other URL has been requested for the
            // view since; if the size is still zero, it posts again.
            target.post(new Runnable() {
                @Override
                public void run() {
                    if (url.equals(target.getTag())) {
                        loadInternal(target, url, centerCrop);
                    }
                }
            });
            return;
        }

        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // A null result stands for any failure, and the view then stays empty.
                final Bitmap bitmap = download(url, centerCrop, target.getWidth(), target.getHeight());
                target.post(new Runnable() {
                    @Override
                    public void run() {
                        Object tag = target.getTag();
                        // The view now belongs to another URL, so this bitmap is not shown,
                        // although download has already cached it.
                        if (!url.equals(tag)) {
                            return;
                        }
                        if (bitmap != null) {
                            target.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String urlStr, boolean centerCrop, int viewW, int viewH) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(resolveUrl(urlStr));
            // NO_PROXY makes the request bypass any configured proxy.
            conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "FxscAppStore/1.0 Android");
            conn.setRequestProperty("Connection", "close");
            // 以 IP 访问时设置 Host 请求头为原域名
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && url.getHost() != null
                    && url.getHost().matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
                conn.setRequestProperty("Host", "store.example");
            }
            conn.connect();

            Bitmap raw = BitmapFactory.decodeStream(conn.getInputStream());
            if (raw == null) {
                return null;
            }

            Bitmap processed = raw;
            // Without a crop, or without a known view size, the full decoded bitmap is cached and
            // returned.
            if (centerCrop && viewW > 0 && viewH > 0) {
                processed = cropCenter(raw, viewW, viewH);
                // The original is recycled only when cropCenter returned a different bitmap.
                if (processed != raw) {
                    raw.recycle();
                }
            }

            // Stored under the same key shape that loadInternal looks up.
            CACHE.put(cacheKey(urlStr, centerCrop, viewW, viewH), processed);
            return processed;
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** A cropped bitmap fits only views of the size it was cropped for. */
    private static String cacheKey(String url, boolean centerCrop, int viewW, int viewH) {
        return centerCrop ? url + "#" + viewW + "x" + viewH : url;
    }

    private static String resolveUrl(String url) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // String.replace swaps every occurrence of the domain in the URL, including any in the
            // path or query.
            return url.replace("store.example", "203.0.113.10");
        }
        return url;
    }

    private static Bitmap cropCenter(Bitmap src, int viewW, int viewH) {
        // The larger ratio makes the scaled image cover the view in both directions: a 400x200
        // image for a 100x100 view gets scale 0.5, becomes 200x100, and is cropped at x=50, y=0.
        float scale = Math.max(viewW / (float) src.getWidth(), viewH / (float) src.getHeight());
        int scaledW = Math.max(1, Math.round(src.getWidth() * scale));
        int scaledH = Math.max(1, Math.round(src.getHeight() * scale));

        Bitmap scaled = Bitmap.createScaledBitmap(src, scaledW, scaledH, true);

        int x = Math.max(0, (scaledW - viewW) / 2);
        int y = Math.max(0, (scaledH - viewH) / 2);
        // Rounding can leave the scaled image a pixel short of the view, so the crop size is
        // clamped to the scaled size.
        int w = Math.min(viewW, scaledW);
        int h = Math.min(viewH, scaledH);
        Bitmap cropped = Bitmap.createBitmap(scaled, x, y, w, h);
        // createScaledBitmap and createBitmap may return their input, so the intermediate bitmap
        // is recycled only when it is neither the source nor the result.
        if (scaled != src && scaled != cropped) {
            scaled.recycle();
        }
        return cropped;
    }
}
