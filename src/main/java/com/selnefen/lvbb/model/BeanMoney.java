/*
 * Balance answer whose result holds an id, a balance and an alipay_account, all as text.
 */
package com.selnefen.lvbb.model;

public class BeanMoney extends Basebean {

	private Moneybean result;

	public Moneybean getResult() {
		return result;
	}

	public static class Moneybean {
		private String id;
		private String balance;
		private String alipay_account;

		public String getId() {
			return id;
		}
		public String getBalance() {
			return balance;
		}
		public String getAlipay_account() {
			return alipay_account;
		}
	}
}
