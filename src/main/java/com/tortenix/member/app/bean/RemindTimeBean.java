/*
 * Serializable reminder record holding five strings (project type, period, drug name, times and
 * examine type), each read and written through a plain getter and setter with no checks.
 */
package com.tortenix.member.app.bean;

import java.io.Serializable;

public class RemindTimeBean implements Serializable{
	/**
	 * Fixed version id, so serialized instances are matched by this value rather than one computed
	 * from the class shape; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -7469491627166558384L;
	private String proType;
	private String Period;//	周期
	private String drugName;//	药品名称
	private String times;//	次数
	private String examineType;//	检测类型
	public String getProType() {
		return proType;
	}
	public void setProType(String proType) {
		this.proType = proType;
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
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	
	
}
