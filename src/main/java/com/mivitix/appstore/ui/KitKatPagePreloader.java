/*
 * On API 19 and lower, loads and statically initializes five grid, image and network classes once
 * per process, so that cost is paid before those classes are first used. A volatile flag and a
 * class-level lock form a double-checked guard, so concurrent callers run the loading at most
 * once. Newer versions return at once.
 */
package com.mivitix.appstore.ui;

import android.os.Build;
import android.util.Log;

import com.mivitix.appstore.net.KitKatJson;
import com.mivitix.appstore.net.LegacyHttp;
import com.mivitix.appstore.ui.home.KitKatAppGridAdapter;
import com.mivitix.appstore.ui.home.KitKatMineGridAdapter;
import com.mivitix.appstore.util.KitKatImageLoader;

/**
 * 4.4 及以下：预加载关键类，只执行一次。
 */
public final class KitKatPagePreloader {

    private static final String TAG = "KitKatPagePreloader";
    private static volatile boolean done;

    private KitKatPagePreloader() {
    }

    public static void preloadIfNeeded() {
        // This check runs outside the lock, so later calls cost only a volatile read.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT || done) {
            return;
        }
        synchronized (KitKatPagePreloader.class) {
            if (done) {
                return;
            }
            String[] classes = new String[]{
                    KitKatAppGridAdapter.class.getName(),
                    KitKatMineGridAdapter.class.getName(),
                    KitKatImageLoader.class.getName(),
                    LegacyHttp.class.getName(),
                    KitKatJson.class.getName()
            };
            for (String cls : classes) {
                try {
                    // Class.forName initializes the class. A failure is logged and does not stop
                    // the remaining classes, and done is still set afterwards, so a failed class
                    // is never retried.
                    Class.forName(cls);
                } catch (Throwable t) {
                    Log.w(TAG, "preload failed: " + cls, t);
                }
            }
            done = true;
        }
    }
}
