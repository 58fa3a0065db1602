/*
 * Carries one diagnosis record, read from the server list or filled through setters before saving.
 * Because it is Serializable, it can travel in an Intent.
 */
package com.tortenix.common.bean;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One record of GetDiagnosehistory; its fields are also SaveDiagnosehistory's parameters.
 * FilePath holds the picture names joined by ";".
 */
public class DiagnosesBean implements Serializable {
    /** Newest Insert_date first. */
    public static final Comparator<DiagnosesBean> comparator = new Comparator<DiagnosesBean>() {
        @Override
        public int compare(DiagnosesBean a, DiagnosesBean b) {
            // Insert_date is compared in descending order, so a null date sorts last.
            return BeanDates.compare(b.Insert_date, a.Insert_date);
        }
    };

    /**
     * ZrqRequest.put(bean) sends each non-null field under its own name. Renaming a field
     * therefore renames the parameter, and a field left null is not sent.
     */
    private String Id;
    private String Drid;
    private String PatientId;
    private String Insert_date;
    private String Remark;
    private String FilePath;

    public String getId() {
        return Id;
    }

    public void setDrid(String drid) {
        Drid = drid;
    }

    public void setPatientId(String patientId) {
        PatientId = patientId;
    }

    public String getInsert_date() {
        return Insert_date;
    }

    public void setInsert_date(String insert_date) {
        Insert_date = insert_date;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        // Picture names are joined with ';', for example a.jpg;b.jpg.
        FilePath = filePath;
    }
}
