/*
 * Callback interface receiving a scroll state integer together with a page index.
 */
package com.selnefen.lvbb.interfaces;

public interface OnScrollStateChangedListener {
	public void onScrollStateChanged(int scrollState,int pageindex);
}
