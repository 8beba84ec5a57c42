package com.nortetec.bazaar.ui.widget.swipeback;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the screens that may be closed by a swipe. MainActivity, its only user, is the app's
 * root screen and never swipes back, so nothing beyond FragmentActivity is needed here.
 */
public class SwipeBackActivity extends FragmentActivity {
}
