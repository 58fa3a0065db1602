package com.tortenix.common.bean;

/**
 * One ECG record of GetECGRecord (IsAnalyze "0" while not analysed).
 */
public class ECGBean {
    private String InsertDate;
    private String Result;
    private String IsAnalyze;

    public String getInsertDate() {
        return InsertDate;
    }

    public String getResult() {
        return Result;
    }

    public String getIsAnalyze() {
        return IsAnalyze;
    }
}
