/*
 * Event with no fields, distinguished only by its type.
 */
package com.nortetec.bazaar.engine.eventbus;

public class RefreshFavEvent extends BaseEvent {
    public RefreshFavEvent(){};
}
