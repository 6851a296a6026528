/*
 * Callback interface with a single no-argument load notification method.
 */
package com.selnefen.lvbb.interfaces;

public interface OnLoadNotifyListener {
	public void load();
}
