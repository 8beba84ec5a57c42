package com.nortetec.bazaar.ui.widget.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * An action bar row of the article detail pages (back, comment, praise, share). The text article
 * has two of them, one moving with the header and one fixed at the top; PullToZoomScrollViewEx
 * shows one or the other as the page scrolls.
 */
public class TranslationLayout extends LinearLayout {

    public TranslationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
