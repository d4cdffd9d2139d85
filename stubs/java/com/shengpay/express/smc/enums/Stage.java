// Stand-in for the ShengPay express payment library's enum com.shengpay.express.smc.enums.Stage,
// which no registry serves: the environment an order is sent to.
package com.shengpay.express.smc.enums;

public enum Stage {
	TEST, PROD
}
