/*
 * Encodes bytes to Base64 text with Android's DEFAULT flags, so padding and line breaks are kept.
 */
package com.selnefen.lvbb.util;

import android.util.Base64;

public class Base64Coder {

	/** Base64 in lines of 76 characters. */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}
}
