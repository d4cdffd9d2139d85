package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.view.View.OnClickListener;

/** The cancel key closes the keyboard without sending anything. */
final class CancelClickListener implements OnClickListener {
	final CreditKeyboard keyboard;

	CancelClickListener(CreditKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	/**
	 * Only dismisses; this listener never calls the bridge.
	 */
	public final void onClick(View view) {
		keyboard.dismiss();
	}
}
