/*
 * Stand-in for Fresco (com.facebook.drawee / com.facebook.imagepipeline), whose served builds cannot
 * run here: a small working replacement written from the app's calls. Images are loaded by
 * Universal Image Loader, which the Application initializes.
 * The view is an ImageView; setController hands the request's URI on to Universal Image Loader,
 * which keeps the image in memory and on disk, as Fresco's pipeline does.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DraweeController controller) {
        ImageLoader.getInstance().displayImage(controller.getImageRequest().getSourceUri().toString(), this,
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
    }
}
