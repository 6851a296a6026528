/*
 * Callback interface passing one string to implementers through dataChanged.
 */
package com.selnefen.lvbb.interfaces;

public interface OnMessageChangedListener {
	public void dataChanged(String lon);
}
