package com.tortenix.member.app.bean;

/**
 * A lifestyle item of GetLife as HomeFragment reads it (ItemID indexes arr_life_style; Val 0 not done).
 */
public class LifeBean {
    private String ItemID;
    private String Val;

    public String getItemID() {
        return ItemID;
    }

    public String getVal() {
        return Val;
    }
}
