package com.tortenix.member.app.bean;

/**
 * A diet tip of LifeStyleDietFragment and whether it was done today.
 */
public class DietBean {
    private String name;
    private boolean excuted;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExcuted() {
        return excuted;
    }

    public void setExcuted(boolean excuted) {
        this.excuted = excuted;
    }
}
