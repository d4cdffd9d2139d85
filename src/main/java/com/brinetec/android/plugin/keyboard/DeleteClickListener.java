/*
 * Backspace key of the card keyboard: it removes the last character of the typed CVN, and clears
 * the field entirely when one character or none is left.
 */
package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.view.View.OnClickListener;

final class DeleteClickListener implements OnClickListener {
	final CreditKeyboard keyboard;

	DeleteClickListener(CreditKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public final void onClick(View view) {
		String typed = keyboard.passwordField.getText()
				.toString();
		if ((typed != null) && (typed.length() > 1)) {
			String shortened = typed.substring(0, -1 + typed.length());
			keyboard.passwordField.setText(shortened);
		} else {
			keyboard.passwordField.setText(null);
		}
	}
}
