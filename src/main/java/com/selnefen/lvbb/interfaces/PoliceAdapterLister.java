/*
 * Callback interface with one method taking a single string identifier.
 */
package com.selnefen.lvbb.interfaces;

public interface PoliceAdapterLister {
	public void adapternotify(String lose_id);
}
