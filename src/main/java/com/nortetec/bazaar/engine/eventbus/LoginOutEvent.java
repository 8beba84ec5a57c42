/*
 * Event with no fields, distinguished only by its type.
 */
package com.nortetec.bazaar.engine.eventbus;

public class LoginOutEvent extends BaseEvent {


    public LoginOutEvent(){}
}
