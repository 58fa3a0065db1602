/*
 * Carries one family illness entry in both directions: read from GetFamilyIll, and filled through
 * setters for SaveFamilyIll.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

/**
 * One family illness of GetFamilyIll / SaveFamilyIll. Relation is the index in family_relatioin,
 * Age the age at diagnosis.
 */
public class FamilyIllBean implements Serializable {
    /**
     * Field names double as parameter names when the bean is passed to ZrqRequest.put(bean), which
     * skips null fields.
     */
    private String PatientID;
    private String PatientName;
    private String IllnessID;
    private String IllName;
    private String Relation;
    private String Age;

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

    public String getRelation() {
        return Relation;
    }

    public void setRelation(String relation) {
        // Relation is an index held as text, for example "0" for the first entry of
        // family_relatioin.
        Relation = relation;
    }

    public String getAge() {
        return Age;
    }

    public void setAge(String age) {
        Age = age;
    }
}
