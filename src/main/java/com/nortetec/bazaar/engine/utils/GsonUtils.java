package com.nortetec.bazaar.engine.utils;

import com.google.gson.Gson;

/**
 * The one place that builds the app's Gson: a plain one, mapping JSON keys to field names.
 */
public class GsonUtils {

    public static Gson createGson() {
        return new Gson();
    }
}
