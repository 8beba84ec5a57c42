/*
 * Holds the latest-version reply behind getters; of its four fields only Url has a setter, so the
 * download address is the only value that can be changed after it is built.
 */
package com.nortetec.bazaar.engine.data;

/**
 * Latest app version. Force 1 means the update is forced.
 */
public class AppVersionDataBody {
    private String Version;
    private String Url;
    private String Message;
    private int Force;

    public String getVersion() {
        return Version;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getMessage() {
        return Message;
    }

    public int getForce() {
        return Force;
    }
}
