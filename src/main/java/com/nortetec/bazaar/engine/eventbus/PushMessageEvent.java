package com.nortetec.bazaar.engine.eventbus;

import android.content.Intent;

/**
 * Carries the intent that may hold a push's ArticleId and Type extras; it may be null.
 */
public class PushMessageEvent extends BaseEvent {
    private Intent intent;

    public PushMessageEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
