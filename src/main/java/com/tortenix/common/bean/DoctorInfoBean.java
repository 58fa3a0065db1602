package com.tortenix.common.bean;

/**
 * The responsible doctor as GetDoctorInfo answers it; also kept as JSON under key_doctor_info.
 */
public class DoctorInfoBean {
    private String DrID;
    private String DrName;
    private String DrAccount;
    private String ExpertPicture;

    public String getDrID() {
        return DrID;
    }

    public String getDrName() {
        return DrName;
    }

    public String getDrAccount() {
        return DrAccount;
    }

    public String getExpertPicture() {
        return ExpertPicture;
    }
}
