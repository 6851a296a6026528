/*
 * Callback contract with two overloads: a bare notification and one carrying string maps.
 */
package com.selnefen.lvbb.interfaces;

import java.util.List;
import java.util.Map;

public interface OnAdapterDataChangeListener {
	public void adapterDataChange();
	public void adapterDataChange(List<Map<String, String>> listMap);
}
