/*
 * Stand-in for Fresco (com.facebook.drawee / com.facebook.imagepipeline), whose served builds cannot
 * run here: a small working replacement written from the app's calls. Images are loaded by
 * Universal Image Loader, which the Application initializes.
 */
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.DiskStorageCache;

public class ImagePipelineFactory {

    private final DiskStorageCache mMainDiskStorageCache = new DiskStorageCache();

    public DiskStorageCache getMainDiskStorageCache() {
        return mMainDiskStorageCache;
    }
}
