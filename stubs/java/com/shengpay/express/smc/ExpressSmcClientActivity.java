// Stand-in for the ShengPay express payment library's client screen
// (com.shengpay.express.smc.ExpressSmcClientActivity), which no registry serves. Billing
// stand-in: it takes the order and answers at once that the payment was not completed (unpaid).
package com.shengpay.express.smc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.shengpay.express.smc.enums.TransStatus;

public class ExpressSmcClientActivity extends Activity {
	/** Result code that carries the payment answer under "returnValue". */
	public static final int RESULT_PAY = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("returnValue", TransStatus.UNPAID.name());
		setResult(RESULT_PAY, data);
		finish();
	}
}
