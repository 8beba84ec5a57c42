package com.nortetec.bazaar.beans;

/**
 * One side menu row: its id (100 to 105), title string and icon drawable (0 for none).
 */
public class Item {
    public int mId;
    public int mTitleRes;
    public int mIconRes;

    public Item(int id, int titleRes, int iconRes) {
        mId = id;
        mTitleRes = titleRes;
        mIconRes = iconRes;
    }
}
