/*
 * Carries one past illness entry, read from GetIllhistory or filled through setters for SaveIll.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

/**
 * One past illness of GetIllhistory / SaveIll. StartTime is the diagnosis date ("yyyy-M-d"),
 * Result the 转归 index (0 痊愈, 1 好转, 2 后遗, 3 恶化).
 */
public class IllBean implements Serializable {
    /**
     * ZrqRequest.put(bean) sends the non-null fields under these exact names, so renaming one
     * changes what the server receives.
     */
    private String PatientID;
    private String PatientName;
    private String IllnessID;
    private String IllName;
    private String StartTime;
    private String Result;

    public void setPatientID(String patientID) {
        PatientID = patientID;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public void setIllnessID(String illnessID) {
        IllnessID = illnessID;
    }

    public String getIllName() {
        return IllName;
    }

    public void setIllName(String illName) {
        IllName = illName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        // Expects yyyy-M-d, for example 2016-3-7, the form that DialogUtil's date picker reads.
        StartTime = startTime;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String result) {
        // Result is an index held as text, for example "1" for 好转.
        Result = result;
    }
}
