package com.tortenix.common.bean;

/**
 * One treatment scheme of GetProgramList (IsCurrent "1" for the current one).
 */
public class ProBean {
    private String ProName;
    private String InsertDate;
    private String IsCurrent;

    public String getProName() {
        return ProName;
    }

    public String getInsertDate() {
        return InsertDate;
    }

    public String getIsCurrent() {
        return IsCurrent;
    }
}
