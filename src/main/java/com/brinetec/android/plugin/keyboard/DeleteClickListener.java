package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.view.View.OnClickListener;

final class DeleteClickListener implements OnClickListener {
	final CreditKeyboard keyboard;

	DeleteClickListener(CreditKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public final void onClick(View paramView) {
		String str1 = keyboard.passwordField.getText()
				.toString();
		// Drops the last character; for one character or less the field is emptied.
		if ((str1 != null) && (str1.length() > 1)) {
			String str2 = str1.substring(0, -1 + str1.length());
			keyboard.passwordField.setText(str2);
		} else {
			keyboard.passwordField.setText(null);
		}
	}
}
