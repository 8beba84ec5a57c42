/*
 * Stand-in for Fresco (com.facebook.drawee / com.facebook.imagepipeline), whose served builds cannot
 * run here: a small working replacement written from the app's calls. Images are loaded by
 * Universal Image Loader, which the Application initializes.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

public class Fresco {

    private static final ImagePipelineFactory sImagePipelineFactory = new ImagePipelineFactory();

    public static void initialize(Context context) {
        // nothing to set up: Universal Image Loader does the loading
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return sImagePipelineFactory;
    }
}
