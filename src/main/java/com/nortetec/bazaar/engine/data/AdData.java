/*
 * Wrapper extending CommonData whose result is a list of AdDataBody entries, empty rather than
 * null until replaced, plus int codes for article, URL and normal ads.
 */
package com.nortetec.bazaar.engine.data;

import java.util.ArrayList;
import java.util.List;

public class AdData extends CommonData {

    private List<AdDataBody> result = new ArrayList<>();

    public List<AdDataBody> getResult() {
        return result;
    }

    public void setResult(List<AdDataBody> result) {
        this.result = result;
    }

    public class TYPE {
        public static final int TYPE_ARTICLE = 4;
        public static final int TYPE_URL = 2;
        public static final int TYPE_NORMAL = 3;
    }
}
