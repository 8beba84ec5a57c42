/*
 * Stand-in for Fresco (com.facebook.drawee / com.facebook.imagepipeline), whose served builds cannot
 * run here: a small working replacement written from the app's calls. Images are loaded by
 * Universal Image Loader, which the Application initializes.
 * The controller carries the image request to the view.
 */
package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

public class DraweeController {

    private final ImageRequest mImageRequest;

    public DraweeController(ImageRequest imageRequest) {
        mImageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return mImageRequest;
    }
}
