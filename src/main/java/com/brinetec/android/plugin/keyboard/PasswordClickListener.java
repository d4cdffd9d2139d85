package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.view.View.OnClickListener;

/** Tapping the CVN field empties it so the CVN can be typed again. */
final class PasswordClickListener implements OnClickListener {
	final CreditKeyboard keyboard;

	PasswordClickListener(CreditKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public final void onClick(View view) {
		// Clears any partly typed CVN so that entry starts again from nothing.
		keyboard.passwordField.setText(null);
	}
}
