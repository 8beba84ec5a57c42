/*
 * Wrapper extending CommonData whose result is a SplashPicDataBody; DatabaseManager.getSplashPic
 * reads the first stored row of that type.
 */
package com.nortetec.bazaar.engine.data;

public class SplashPicData extends CommonData{

    public SplashPicData() {
        super();
    }

    public SplashPicDataBody result;

    public SplashPicDataBody getResult() {
        return result;
    }

    public void setResult(SplashPicDataBody result) {
        this.result = result;
    }

}
