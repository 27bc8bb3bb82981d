/*
 * Measures and empties the app's internal cache, its files directory and, when external storage is
 * mounted, its external cache directory. All work goes through the single companion instance. A
 * static listener, set through the companion, is told once clearAll has walked every directory.
 * Sizes are summed in bytes, as doubles, by recursive walks.
 */
package com.dorronex.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存工具类
 */
public final class CacheManager {
    public static final CacheCompanion companion = new CacheCompanion();
    private static CacheClearListener listener;

    public static final class CacheCompanion {
        private CacheCompanion() {
        }

        public final double getCacheSize(Context context) {
            double d = 0;
            // Example: a cache holding a 10-byte file and a subfolder with files of 100 and 50
            // bytes, plus an empty files directory, gives 160.
            double directorySize = d + directorySize(context.getCacheDir());
            File filesDir = context.getFilesDir();
            directorySize += directorySize(filesDir);
            // The external cache is counted only when storage is mounted. A null external cache
            // directory adds 0, because directorySize catches the failure.
            return "mounted".equals(Environment.getExternalStorageState()) ? directorySize + directorySize(context.getExternalCacheDir()) : directorySize;
        }

        public final CacheClearListener getListener() {
            return CacheManager.getListener();
        }

        public final void setListener(CacheClearListener cacheClearListener) {
            CacheManager.setListener(cacheClearListener);
        }

        private final double directorySize(File file) {
            double d = 0;
            try {
                // listFiles returns null for a missing or unreadable directory. The exception this
                // causes is caught, and whatever was summed so far is returned.
                for (File child : file.listFiles()) {
                    d += child.isDirectory() ? directorySize(child) : child.length();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return d;
        }

        /**
         * Deletes files at every depth but keeps the directories themselves. Null, missing and
         * plain-file arguments are ignored.
         */
        private final void clearDirectory(File file) {
            if (file != null && file.exists()) {
                if (!file.isDirectory()) {
                    file = null;
                }
                if (file != null) {
                    for (File child : file.listFiles()) {
                        if (child.isDirectory()) {
                            clearDirectory(child);
                        } else {
                            child.delete();
                        }
                    }
                }
            }
        }

        private final void clearInternalCache(Context context) {
            File cacheDir = context.getCacheDir();
            clearDirectory(cacheDir);
        }

        private final void clearFilesDir(Context context) {
            File filesDir = context.getFilesDir();
            clearDirectory(filesDir);
        }

        private final void clearExternalCache(Context context) {
            File externalCacheDir = context.getExternalCacheDir();
            clearDirectory(externalCacheDir);
        }

        public final void clearAll(Context context) {
            clearInternalCache(context);
            clearFilesDir(context);
            if ("mounted".equals(Environment.getExternalStorageState())) {
                clearExternalCache(context);
            }
            // The listener is called after the clearing steps, whether or not any file was
            // deleted.
            CacheClearListener listener = getListener();
            if (listener != null) {
                listener.onCacheCleared();
            }
        }
    }

    public interface CacheClearListener {
        void onCacheCleared();
    }

    public static final CacheClearListener getListener() {
        return listener;
    }

    public static final void setListener(CacheClearListener cacheClearListener) {
        listener = cacheClearListener;
    }
}
