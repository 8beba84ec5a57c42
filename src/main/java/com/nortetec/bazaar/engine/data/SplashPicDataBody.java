package com.nortetec.bazaar.engine.data;

import org.litepal.crud.DataSupport;

/**
 * LitePal row for the splash ad. Url is loaded in a hidden web view and ClickUrl opens on a tap.
 * The four Img fields hold one picture per screen ratio (height over width), matching Constant's
 * IPHONE_5, IPHONE_6, IPHONE_6_PLUS and IPHONE_OTHER; any of them may be null.
 */
public class SplashPicDataBody extends DataSupport {
    private String Url;
    private String ClickUrl;
    private String Img5;
    private String Img6;
    private String Img6Plus;
    private String ImgOther;

    public String getUrl() {
        return Url;
    }

    public String getClickUrl() {
        return ClickUrl;
    }

    public String getImg5() {
        return Img5;
    }

    public String getImg6() {
        return Img6;
    }

    public String getImg6Plus() {
        return Img6Plus;
    }

    public String getImgOther() {
        return ImgOther;
    }
}
