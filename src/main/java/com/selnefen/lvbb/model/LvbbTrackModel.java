/*
 * Plain data holder for one track record: start, end, an id, summed miles and minutes, and a time,
 * all kept as strings with matching getters and setters. Nothing is parsed or checked here, so the
 * numeric fields keep whatever text is set.
 */
package com.selnefen.lvbb.model;

public class LvbbTrackModel {

	private String start;
	private String end;
	private String lvbbId;
	private String sumMiles;
	private String sumMinutes;
	private String time;
	
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	public String getLvbbId() {
		return lvbbId;
	}
	public void setLvbbId(String lvbbId) {
		this.lvbbId = lvbbId;
	}
	public String getSumMiles() {
		return sumMiles;
	}
	public void setSumMiles(String sumMiles) {
		this.sumMiles = sumMiles;
	}
	public String getSumMinutes() {
		return sumMinutes;
	}
	public void setSumMinutes(String sumMinutes) {
		this.sumMinutes = sumMinutes;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	
}
