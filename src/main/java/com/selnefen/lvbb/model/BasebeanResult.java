/*
 * Adds a plain-text result to Basebean's status and message.
 */
package com.selnefen.lvbb.model;

public class BasebeanResult extends Basebean {

	private String result;

	public String getResult() {
		return result;
	}
}
