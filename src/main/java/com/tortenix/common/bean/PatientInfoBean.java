/*
 * Holds the patient profile. Getters feed the screens, and setters let an edited copy change every
 * field except the id and the account.
 */
package com.tortenix.common.bean;

/**
 * The patient as GetPatientInfo answers it (PatientInfo); also kept as JSON under key_patient_info.
 * PatientSex 1 male, 2 female; Birthday "yyyy-MM-ddTHH:mm:ss".
 */
public class PatientInfoBean {
    /**
     * PatientID and PatientAccount have no setters, so an edited profile keeps the values it was
     * read with.
     */
    private String PatientID;
    private String PatientAccount;
    private String PatientName;
    /**
     * The sex is a text code: "1" for male, "2" for female.
     */
    private String PatientSex;
    /**
     * DateUtil.getAge accepts this form: 1980-06-15T00:00:00 gives the full years since 15 June
     * 1980.
     */
    private String Birthday;
    private String Mobile;
    private String BornPlace;
    private String Nickname;
    private String PicturePath;
    private String Job;
    private String CredNO;
    private String Remark;

    public String getPatientID() {
        return PatientID;
    }

    public String getPatientAccount() {
        return PatientAccount;
    }

    public String getPatientName() {
        return PatientName;
    }

    public void setPatientName(String patientName) {
        PatientName = patientName;
    }

    public String getPatientSex() {
        return PatientSex;
    }

    public void setPatientSex(String patientSex) {
        PatientSex = patientSex;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getBornPlace() {
        return BornPlace;
    }

    public void setBornPlace(String bornPlace) {
        BornPlace = bornPlace;
    }

    public String getNickname() {
        return Nickname;
    }

    public void setNickname(String nickname) {
        Nickname = nickname;
    }

    public String getPicturePath() {
        return PicturePath;
    }

    public void setPicturePath(String picturePath) {
        PicturePath = picturePath;
    }

    public String getJob() {
        return Job;
    }

    public void setJob(String job) {
        Job = job;
    }

    public String getCredNO() {
        return CredNO;
    }

    public void setCredNO(String credNO) {
        CredNO = credNO;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
