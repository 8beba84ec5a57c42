/*
 * Wrapper extending CommonData for posting user info; its result is one UserInfoDataBody in a
 * public field.
 */
package com.nortetec.bazaar.engine.data;

public class PostUserInfoRes extends CommonData{
    public UserInfoDataBody getResult() {
        return result;
    }

    public void setResult(UserInfoDataBody result) {
        this.result = result;
    }

    public UserInfoDataBody result;

    public PostUserInfoRes() {
        super();
    }
}
