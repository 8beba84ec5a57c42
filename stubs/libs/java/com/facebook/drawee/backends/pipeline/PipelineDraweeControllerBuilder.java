/*
 * Stand-in for Fresco (com.facebook.drawee / com.facebook.imagepipeline), whose served builds cannot
 * run here: a small working replacement written from the app's calls. Images are loaded by
 * Universal Image Loader, which the Application initializes.
 * The builder keeps the image request for the controller it builds.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeControllerBuilder {

    private ImageRequest mImageRequest;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
        return this;
    }

    /**
     * Universal Image Loader shows a GIF's first frame, so animations do not play.
     */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        return this;
    }

    public DraweeController build() {
        return new DraweeController(mImageRequest);
    }
}
