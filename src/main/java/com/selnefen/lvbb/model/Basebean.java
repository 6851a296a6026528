/*
 * Status and message shared by the answer beans; it has no setters.
 */
package com.selnefen.lvbb.model;

public class Basebean {

	private int status;
	private String returnMessage;

	public int getStatus() {
		return status;
	}

	public String getReturnMessage() {
		return returnMessage;
	}
}
