/*
 * Wraps a nested bean of four strings, the miss time and address and the claim time and address,
 * as the result of a Basebean subclass.
 */
package com.selnefen.lvbb.model;

public class PoliceLoseInfoModel extends Basebean{
	/**
	 * Starts as an empty bean, so getResult returns non-null until setResult is given null.
	 */
	private LoseInfobean result=new LoseInfobean();

	public LoseInfobean getResult() {
		return result;
	}

	public void setResult(LoseInfobean result) {
		this.result = result;
	}
	
	/**
	 * Static nested, so it can be created without an outer instance.
	 */
	public static class LoseInfobean{
	
		private String missTime;
		private String missAddress;
		private String claimTime;
		private String claimAddress;
		public String getClaimTime() {
			return claimTime;
		}
		public void setClaimTime(String claimTime) {
			this.claimTime = claimTime;
		}
		public String getMissAddress() {
			return missAddress;
		}
		public void setMissAddress(String missAddress) {
			this.missAddress = missAddress;
		}
		public String getMissTime() {
			return missTime;
		}
		public void setMissTime(String missTime) {
			this.missTime = missTime;
		}
		public String getClaimAddress() {
			return claimAddress;
		}
		public void setClaimAddress(String claimAddress) {
			this.claimAddress = claimAddress;
		}
	
		
	}
}
