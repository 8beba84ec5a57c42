package com.nortetec.bazaar.engine.utils;

import com.nortetec.bazaar.common.Common;

import java.io.File;

/**
 * Files of the image cache.
 */
public class FileUtils {

    /**
     * Deletes the file fileName from the image cache folder (Common.getBasePath() +
     * Common.IMAGE_CACHE_DIR), where the image loader keeps each picture under the MD5 name of
     * its URL. True when it was deleted.
     */
    public static boolean deleteFiles(String fileName) {
        File file = new File(Common.getBasePath() + Common.IMAGE_CACHE_DIR, fileName);
        return file.isFile() && file.delete();
    }
}
