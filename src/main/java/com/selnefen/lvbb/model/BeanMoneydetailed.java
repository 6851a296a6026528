/*
 * Answer bean listing balance entries, each keeping remark, amount, balance, time, order number
 * and detail as text.
 */
package com.selnefen.lvbb.model;

import java.io.Serializable;
import java.util.List;

public class BeanMoneydetailed extends Basebean {

	private List<detailedbean> result;

	public List<detailedbean> getResult() {
		return result;
	}

	/**
	 * Serializable, so an entry can travel in an Intent or Bundle extra; all its fields are
	 * Strings.
	 */
	public static class detailedbean implements Serializable {
		private String remark;
		private String balance;
		private String createTime;
		private String amount;
		private String orderNumber;
		private String detail;

		public String getRemark() {
			return remark;
		}
		public String getBalance() {
			return balance;
		}
		public String getCreateTime() {
			return createTime;
		}
		public String getAmount() {
			return amount;
		}
		public String getOrderNumber() {
			return orderNumber;
		}
		public String getDetail() {
			return detail;
		}
	}
}
