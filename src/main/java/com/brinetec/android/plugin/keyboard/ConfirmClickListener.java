/*
 * Handles the confirm key of the card keyboard: it checks that an expiry date is shown and that
 * the typed CVN is long enough. It then closes the keyboard and builds a length-prefixed string of
 * month, short year and CVN followed by the session key. It encrypts that string and reports the
 * outcome through the keyboard's static bridge callback.
 */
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
	

	public final void onClick(View view) {
		if (!"".equals(expiryView.getText().toString())) {
			String cvn = this.keyboard.passwordField.getText()
					.toString().trim();
			// A CVN that is too short keeps the keyboard open and sets needsBgReset, so the next
			// digit press restores the normal background.
			if (cvn.length() < this.keyboard.cvnLength) {
				keyboard.showTip("CVN位数不宜小于"
						+ this.keyboard.cvnLength + "位",
						"brinetec_keyboard_red_bg");
				this.keyboard.needsBgReset = true;
				return;
			}
			this.keyboard.dismiss();
			String payload = new StringBuilder(String.valueOf(keyboard.month))
					.append(keyboard.yearShort).append(cvn).toString();
			
			// The payload length gets two digits, for example month "05", yearShort "24" and CVN
			// "123" give payload "0524123", length 7, so the prefix is "07" and the plain text
			// starts "070524123".
			String lengthPrefix = payload.length() < 10 ? ("0" + payload.length()) : payload
					.length()
					+ "";
			String plainText = new StringBuilder(String.valueOf(lengthPrefix))
					.append(payload).append(this.keyboard.sessionKey).toString();
			String encrypted = PluginUtils.encrypt(
					this.keyboard.passwordField.getContext(), plainText);

			// Failure reports code 1 with the payload length, while success reports code 0 with
			// the CVN length and the ciphertext.
			if ((payload == null) || (StringUtils.isEmpty(encrypted))) {
				CreditKeyboard.bridge.exeJsMethodFromFuncs(
						CreditKeyboard.callbackName, 1,
						"cvn2加密出错",
						payload.length(), "");
			} else {
				CreditKeyboard.bridge.exeJsMethodFromFuncs(
						CreditKeyboard.callbackName, 0, "", cvn.length(),
						encrypted);
			}

		} else {
			int redBgId = PluginUtils.getResourceId(keyboard.activity, "drawable",
					"brinetec_keyboard_red_bg");

			keyboard.validBgLayout.setBackgroundResource(redBgId);
			Toast.makeText(keyboard.activity, "请点击输入有效期",
					Toast.LENGTH_LONG).show();
		}
	}
}
