/*
 * Generic one-method callback that hands a single result of type T to onFinish.
 */
package com.selnefen.lvbb.util;

public interface Callback<T> {
	
	public void onFinish(T t);
}
