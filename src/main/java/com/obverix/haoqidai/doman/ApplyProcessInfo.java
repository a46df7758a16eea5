/*
 * Holds the four step statuses of an application as strings, with no checks on their values. The
 * accessor names differ from the fields: the personal-info pair reads and writes userInfo, and the
 * professional-info pair reads and writes jobInfo.
 */
package com.obverix.haoqidai.doman;

/**
 * 申请流程状态
 */

public class ApplyProcessInfo {
	/**
	 * 个人信息状态
	 */
	String userInfo;
	
	/**
	 * 联系人信息状态
	 */
	String contactInfo;
	
	/**
	 * 职业信息状态
	 */
	String jobInfo;
	
	/**
	 * 银行卡信息状态
	 */
	String bankCardInfo;
	
	/**
	 * Returns userInfo; there is no accessor named after that field.
	 */
	public String getPersonalInfoStatus() {
		return userInfo;
	}
	
	public void setPersonalInfoStatus(String personalInfoStatus) {
		userInfo = personalInfoStatus;
	}
	
	public String getContactInfoStatus() {
		return contactInfo;
	}
	
	public void setContactInfoStatus(String contactInfoStatus) {
		contactInfo = contactInfoStatus;
	}
	
	/**
	 * Returns jobInfo, the field behind the professional-info status.
	 */
	public String getProfessionalInfoStatus() {
		return jobInfo;
	}
	
	public void setProfessionalInfoStatus(String professionalInfoStatus) {
		jobInfo = professionalInfoStatus;
	}
	
	public String getBankCardInfoStatus() {
		return bankCardInfo;
	}
	
	public void setBankCardInfoStatus(String bankCardInfoStatus) {
		bankCardInfo = bankCardInfoStatus;
	}
	
	
}
