/*
 * Splits the raw answer on semicolons and keeps the text between the braces of the resultStatus
 * and result parts. A part that is absent leaves its field null.
 */
package com.selnefen.lvbb.commons;

/**
 * An Alipay answer: resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = value(part);
			} else if (part.startsWith("result={")) {
				result = value(part);
			}
		}
	}

	private static String value(String part) {
		// For resultStatus={9000} this yields 9000.
		return part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
