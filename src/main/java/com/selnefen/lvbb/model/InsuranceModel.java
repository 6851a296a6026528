/*
 * Mutable holder for one insurance record, with all fields as Strings filled and read through
 * setters and getters.
 */
package com.selnefen.lvbb.model;

public class InsuranceModel {

	private String id;
	private String company;
	private String content;
	private String period;
	/**
	 * status is text, not a number, so comparisons must use equals rather than ==.
	 */
	private String status;
	/**
	 * endTime is raw text; DateTimeHelper's part readers expect yyyy-MM-dd at its start.
	 */
	private String endTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPeriod() {
		return period;
	}
	public void setPeriod(String period) {
		this.period = period;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
