/*
 * Has setters only: they fill the organisation credentials, the callback scheme and the patient
 * fields before the object is turned into the JSON passed to the device app.
 */
package com.tortenix.common.bean;

/**
 * The organization and patient data handed as JSON to the ECG device app
 * (ECGMonitorForOrganization://myheart365?information=...). userSex: 0 male, 1 female.
 */
public class InstitBean {
    private String mechanismNumber;
    private String mechanismPassword;
    private String urlSchemes;
    /**
     * int fields default to 0, so an unset userAge is 0 and an unset userSex means male.
     */
    private int userAge;
    private String userID;
    private String userName;
    private int userSex;

    public void setMechanismNumber(String mechanismNumber) {
        this.mechanismNumber = mechanismNumber;
    }

    public void setMechanismPassword(String mechanismPassword) {
        this.mechanismPassword = mechanismPassword;
    }

    public void setUrlSchemes(String urlSchemes) {
        this.urlSchemes = urlSchemes;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }
}
