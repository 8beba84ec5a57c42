package com.nortetec.bazaar.util;

import android.content.Context;

/**
 * Push set-up. The push SDK is not part of this build, so there is nothing to register: a pushed
 * article still opens through the launch intent extras ArticleId and Type, which PreSplashActivity,
 * SplashActivity and MainActivity hand on.
 */
public class PushUtils {

    public static void initPush(Context context) {
    }
}
