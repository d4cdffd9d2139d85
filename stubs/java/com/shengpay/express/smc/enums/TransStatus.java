// Stand-in for the ShengPay express payment library's enum
// com.shengpay.express.smc.enums.TransStatus, which no registry serves: the payment answer that
// the client screen hands back as a text.
package com.shengpay.express.smc.enums;

public enum TransStatus {
	SUCCESS, FAILED, UNPAID;

	public static boolean isSuccess(String status) {
		return SUCCESS.name().equals(status);
	}

	public static boolean isFailed(String status) {
		return FAILED.name().equals(status);
	}
}
