package com.tortenix.member.app.bean;

/**
 * A program item of GetProgramInfo (proType 4 drug, 5 check, 6 follow-up, 7 other, 8 custom), or a
 * section row of ProgremInfoAdapter; both show name, a section its type (proType - 3) icon.
 */
public class ProgramBean {
    private boolean section;
    private String name;
    private int type;
    private String proType;
    private String drugName;
    private String times;
    private String Period;
    private String examineType;

    public boolean isSection() {
        return section;
    }

    public void setSection(boolean section) {
        this.section = section;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProType() {
        return proType;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getTimes() {
        return times;
    }

    public String getPeriod() {
        return Period;
    }

    public String getExamineType() {
        return examineType;
    }
}
