/*
 * Holds an untyped result list on top of Basebean and prints the list size on each get and set.
 */
package com.selnefen.lvbb.model;

import java.util.ArrayList;
import java.util.List;

public class ListModel extends Basebean {

	private List result = new ArrayList();

	public List getList() {
		
		System.out.println(result.size());
		return result;
	}

	public void setList(List list) {
		this.result = list;
		System.out.println(list.size());
	}

	
}
