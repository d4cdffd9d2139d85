package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.android.plugin.PluginUtils;
import com.brinetec.android.plugin.util.text.StringUtils;

final class ConfirmClickListener implements OnClickListener {
	final CreditKeyboard keyboard;
	private final TextView expiryView;

	ConfirmClickListener(CreditKeyboard keyboard, TextView expiryView) {
		this.keyboard = keyboard;
		this.expiryView=expiryView;
	}
	

	public final void onClick(View paramView) {
		// The expiry must be chosen first; otherwise the expiry area is highlighted and nothing is
		// sent.
		if (!"".equals(expiryView.getText().toString())) {
			String cvn = this.keyboard.passwordField.getText()
					.toString().trim();
			if (cvn.length() < this.keyboard.cvnLength) {
				keyboard.showTip("CVN位数不宜小于"
						+ this.keyboard.cvnLength + "位",
						"brinetec_keyboard_red_bg");
				this.keyboard.needsBgReset = true;
				return;
			}
			this.keyboard.dismiss();
			// Payload is month, then yearShort, then CVN, for example "06"+"25"+"123" gives
			// "0625123".
			String str = new StringBuilder(String.valueOf(keyboard.month))
					.append(keyboard.yearShort).append(cvn).toString();
			
			// Two-digit length prefix: a length of 7 becomes "07", and 10 or more is written
			// as-is.
			String cvnLen = str.length() < 10 ? ("0" + str.length()) : str
					.length()
					+ "";
			// The session key is appended after the prefixed payload before encryption.
			String cvnStr = new StringBuilder(String.valueOf(cvnLen))
					.append(str).append(this.keyboard.sessionKey).toString();
			String cvnOut = PluginUtils.encrypt(
					this.keyboard.passwordField.getContext(), cvnStr);

			if ((str == null) || (StringUtils.isEmpty(cvnOut))) {
				CreditKeyboard.bridge.exeJsMethodFromFuncs(
						CreditKeyboard.callbackName, 1,
						"cvn2加密出错",
						str.length(), "");
			} else {
				CreditKeyboard.bridge.exeJsMethodFromFuncs(
						CreditKeyboard.callbackName, 0, "", cvn.length(),
						cvnOut);
			}

		} else {
			int rid2 = PluginUtils.getResourceId(keyboard.activity, "drawable",
					"brinetec_keyboard_red_bg");

			keyboard.validBgLayout.setBackgroundResource(rid2);
			Toast.makeText(keyboard.activity, "请点击输入有效期",
					Toast.LENGTH_LONG).show();
		}
	}
}
