package com.nortetec.bazaar.util.blur.jni;

import android.graphics.Bitmap;

/**
 * Frosted glass effect for screen backgrounds, in plain Java: a box blur run twice in each
 * direction, which comes close to the stack blur it is named after.
 */
public class FrostedGlassUtil {
    private static FrostedGlassUtil sInstance;

    public static synchronized FrostedGlassUtil getInstance() {
        if (sInstance == null) {
            sInstance = new FrostedGlassUtil();
        }
        return sInstance;
    }

    /**
     * Blurs the bitmap in place; radius is in pixels of the bitmap. The bitmap must be mutable.
     */
    public void stackBlur(Bitmap bitmap, int radius) {
        if (bitmap == null || radius < 1) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, 1, w);
            boxBlur(temp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each pixel with its radius neighbours along one direction; edge pixels repeat past
     * the border. The lines run across "lines" and each holds "length" pixels, "step" apart;
     * consecutive lines start "lineStep" apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        int div = radius * 2 + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.min(Math.max(i, 0), last) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[start + Math.min(x + radius + 1, last) * step];
                int pOut = in[start + Math.max(x - radius, 0) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
