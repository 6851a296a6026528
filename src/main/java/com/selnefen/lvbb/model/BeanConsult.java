/*
 * Answer bean holding a list of question entries; like Basebean it has only getters.
 */
package com.selnefen.lvbb.model;

import java.util.List;

public class BeanConsult extends Basebean {

	private List<Consultbean> result;

	public List<Consultbean> getResult() {
		return result;
	}

	public static class Consultbean {
		private String id;
		private String title;
		private String answer;

		public String getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public String getAnswer() {
			return answer;
		}
	}
}
