/*
 * Holds the first diagnosis with its diagnosis and hospital numbers. It exposes getters only, so
 * nothing in this class changes a value once filled.
 */
package com.tortenix.common.bean;

/**
 * The patient's first diagnosis as GetFirstDiagnose answers it (FirstDiagnose).
 */
public class FirstDiagnoseBean {
    private String Id;
    private String Diagnose;
    private String Ill;
    private String Irritability;
    private String DiagnoseNo;
    private String InHospitalNo;

    public String getId() {
        return Id;
    }

    public String getDiagnose() {
        return Diagnose;
    }

    public String getIll() {
        return Ill;
    }

    public String getIrritability() {
        return Irritability;
    }

    public String getDiagnoseNo() {
        return DiagnoseNo;
    }

    public String getInHospitalNo() {
        return InHospitalNo;
    }
}
