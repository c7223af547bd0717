/*
 * Prepares the disk cache directory once: init takes the path configured in BaseConstant, or the
 * context's own cache directory when none is set, and creates it along with any missing parents.
 */
package com.library.cache;

import android.content.Context;

import com.library.base.BaseConstant;

import java.io.File;

/**
 * Disk cache rooted at BaseConstant.BASE_CACHE_DIR.
 */
public class ACache {

    /**
     * Private constructor: the class is used only through its static method.
     */
    private ACache() {
    }

    /**
     * Creates the cache directory; without a configured one the app's cache dir is used.
     */
    public static void init(Context context) {
        File dir = BaseConstant.BASE_CACHE_DIR == null ? context.getCacheDir() : new File(BaseConstant.BASE_CACHE_DIR);
        dir.mkdirs();
    }
}
