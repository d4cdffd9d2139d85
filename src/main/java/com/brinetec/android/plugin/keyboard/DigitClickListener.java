/*
 * Shared handler for the shuffled digit keys. It appends the pressed key's label to the CVN field
 * while the field is shorter than the keyboard's maxLength. Before that, it restores the normal
 * background if a short-CVN tip turned it red.
 */
package com.brinetec.android.plugin.keyboard;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.brinetec.android.plugin.PluginUtils;

final class DigitClickListener implements OnClickListener {
	final CreditKeyboard keyboard;

	DigitClickListener(CreditKeyboard keyboard) {
		this.keyboard = keyboard;
	}

	public final void onClick(View view) {
		if (this.keyboard.needsBgReset) {
			int id = PluginUtils.getResourceId(keyboard.activity, "drawable",
					"brinetec_keyboard_pw_bg0");
			this.keyboard.passwordLayout.setBackgroundResource(id);
			this.keyboard.needsBgReset = false;
		}
		Button key = (Button) view;
		view.setPressed(true);
		CharSequence text = keyboard.passwordField.getText();
		// With maxLength 3, the text "12" accepts one more digit to become "123", after which
		// further presses change nothing.
		if (TextUtils.isEmpty(text)
				|| text.length() < this.keyboard.maxLength) {
			text = key.getText();
			StringBuilder newText = new StringBuilder(
					keyboard.passwordField.getText());
			newText.append(text);
			this.keyboard.passwordField.setText(newText.toString());
		}
	}
}
