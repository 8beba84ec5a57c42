/*
 * Stand-in for Fresco (com.facebook.drawee / com.facebook.imagepipeline), whose served builds cannot
 * run here: a small working replacement written from the app's calls. Images are loaded by
 * Universal Image Loader, which the Application initializes.
 * The main disk cache is Universal Image Loader's disk cache.
 */
package com.facebook.cache.disk;

import com.nostra13.universalimageloader.core.ImageLoader;

public class DiskStorageCache {

    public void clearAll() {
        ImageLoader.getInstance().getDiskCache().clear();
    }
}
