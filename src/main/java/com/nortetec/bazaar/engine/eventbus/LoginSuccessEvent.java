/*
 * Event carrying the UserInfoDataBody given at construction. The field is declared after the
 * accessors but is private, so it is reached only through them.
 */
package com.nortetec.bazaar.engine.eventbus;

import com.nortetec.bazaar.engine.data.UserInfoDataBody;

public class LoginSuccessEvent extends BaseEvent {

    public LoginSuccessEvent(UserInfoDataBody userInfoDataBody){

        this.userInfoDataBody = userInfoDataBody;
    }
    public UserInfoDataBody getUserInfoDataBody() {
        return userInfoDataBody;
    }

    public void setUserInfoDataBody(UserInfoDataBody userInfoDataBody) {
        this.userInfoDataBody = userInfoDataBody;
    }

    private UserInfoDataBody userInfoDataBody;
}
