/*
 * Stand-in for LitePal 1.x (org.litepal), which no registry serves: a small working replacement
 * written from the app's calls. This class keeps the Context that DataSupport opens its database
 * with; the Application calls initialize(this) once at start.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
