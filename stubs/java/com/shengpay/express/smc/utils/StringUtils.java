// Stand-in for the ShengPay express payment library's com.shengpay.express.smc.utils.StringUtils,
// which no registry serves.
package com.shengpay.express.smc.utils;

public class StringUtils {
	/** True when the text holds at least one character that is not whitespace. */
	public static boolean hasText(String text) {
		return text != null && text.trim().length() > 0;
	}
}
