package com.nortetec.bazaar.engine.data;

/**
 * Envelope shared by every server response. The field names are the JSON keys "isSuc" and
 * "message".
 */
public class CommonData {
    private boolean isSuc;
    private String message;

    public boolean isSuc() {
        return isSuc;
    }

    public String getMessage() {
        return message;
    }
}
