package com.nortetec.bazaar.engine.data;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for the logged-in user. HasComment above 0 shows the new-comment badge. ThirdParty
 * is set locally for a social login and never comes from the server.
 */
public class UserInfoDataBody extends DataSupport {
    private long UserId;
    private String Token;
    private String UserName;
    private String NickName;
    private String Avatar;
    private int HasComment;
    private boolean ThirdParty;

    public long getUserId() {
        return UserId;
    }

    public String getToken() {
        return Token;
    }

    public String getUserName() {
        return UserName;
    }

    public String getNickName() {
        return NickName;
    }

    public String getAvatar() {
        return Avatar;
    }

    public int getHasComment() {
        return HasComment;
    }

    public void setThirdParty(boolean thirdParty) {
        ThirdParty = thirdParty;
    }
}
