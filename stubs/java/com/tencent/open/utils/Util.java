// Stand-in for the QQ SDK's com.tencent.open.utils.Util: its string check.
package com.tencent.open.utils;

public class Util {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
