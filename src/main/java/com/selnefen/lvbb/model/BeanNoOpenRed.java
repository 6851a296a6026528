/*
 * Answer bean for red-packet state: result holds a status code and an id.
 */
package com.selnefen.lvbb.model;

public class BeanNoOpenRed extends Basebean {

	private Redbean result;

	public Redbean getResult() {
		return result;
	}

	public static class Redbean {
		/** 1: a red packet is waiting to be opened */
		private int status;
		private String id;

		public int getStatus() {
			return status;
		}
		public String getId() {
			return id;
		}
	}
}
