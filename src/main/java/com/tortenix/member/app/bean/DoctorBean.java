/*
 * Empty bean with no fields or methods.
 */
package com.tortenix.member.app.bean;

public class DoctorBean {

}
