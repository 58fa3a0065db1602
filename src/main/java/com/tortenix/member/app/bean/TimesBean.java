/*
 * Plain record of six string fields for a patient's reminder (patient id, project type, remind
 * time, times, examine type and period), each with a getter and setter and no validation.
 */
package com.tortenix.member.app.bean;

public class TimesBean {
	private String PatientID;//	病人ID
	private String proType;//	项目类型
	private String remindTime;//	提醒时间
	private String times;//	次数
	private String examineType;//	检查类型
	private String Period;//	周期

	public String getPatientID() {
		return PatientID;
	}

	/**
	 * The field name is capitalized and the parameter is not, so the bare assignment reaches the
	 * field; the same holds in setPeriod.
	 */
	public void setPatientID(String patientID) {
		PatientID = patientID;
	}

	public String getProType() {
		return proType;
	}

	public void setProType(String proType) {
		this.proType = proType;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getExamineType() {
		return examineType;
	}

	public void setExamineType(String examineType) {
		this.examineType = examineType;
	}

	public String getPeriod() {
		return Period;
	}

	public void setPeriod(String period) {
		Period = period;
	}

}
