/*
 * Holds the patient's entry with a doctor (entry id, group, status, nickname and remark), exposed
 * through getters only.
 */
package com.tortenix.common.bean;

/**
 * The patient's entry with a doctor as GetPatientfordoc answers it.
 */
public class PatientForDocBean {
    private String Id;
    private String GroupID;
    private String Status;
    private String Nickname;
    private String Remark;

    public String getId() {
        return Id;
    }

    public String getGroupID() {
        return GroupID;
    }

    public String getStatus() {
        return Status;
    }

    public String getNickname() {
        return Nickname;
    }

    public String getRemark() {
        return Remark;
    }
}
