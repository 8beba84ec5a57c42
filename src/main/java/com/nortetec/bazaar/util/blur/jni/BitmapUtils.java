package com.nortetec.bazaar.util.blur.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BitmapUtils {

    /**
     * Draws the view into a new mutable bitmap of width x height reduced by downSampling (10 gives
     * a tenth of each side), ready to be blurred. The bitmap is at least 1 x 1.
     */
    public static Bitmap drawViewToBitmap(View view, int width, int height, int downSampling) {
        float scale = 1f / downSampling;
        int bmpWidth = Math.max(1, (int) (width * scale));
        int bmpHeight = Math.max(1, (int) (height * scale));
        Bitmap dest = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        if (downSampling > 1) {
            canvas.scale(scale, scale);
        }
        view.draw(canvas);
        return dest;
    }
}
