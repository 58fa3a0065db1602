package com.tortenix.common.bean;

/**
 * One day's lifestyle item of GetLife: ItemID 1-7 weekday sports, 8-12 diet tips; Val 1 done.
 */
public class LifeStyleBean {
    private int ItemID;
    private int Val;

    public int getItemID() {
        return ItemID;
    }

    public int getVal() {
        return Val;
    }
}
