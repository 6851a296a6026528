/*
 * Callback interface with one method taking an integer button type.
 */
package com.selnefen.lvbb.interfaces;

public interface OnShowSildinngmenu {
	public void showSindingmenu(int buttonType);
}
