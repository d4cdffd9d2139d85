package com.brinetec.android.plugin.keyboard;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import com.brinetec.android.plugin.PluginUtils;

/**
 * Takes the expiry chosen in the date picker: keeps its month ("01" to "12") and short year (same
 * modulo as the keyboard's yearShort) for the payload, shows them as month/year in the expiry field
 * and clears the red highlight that a confirm without expiry left.
 */
final class ExpiryDateSetter implements DatePickerDialog.OnDateSetListener {
	final CreditKeyboard keyboard;
	private final TextView expiryView;

	ExpiryDateSetter(CreditKeyboard keyboard, TextView expiryView) {
		this.keyboard = keyboard;
		this.expiryView = expiryView;
	}

	public final void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// The calendar is never null here, because ExpiryClickListener creates it before it shows
		// the picker.
		keyboard.calendar.set(year, monthOfYear, dayOfMonth);
		// monthOfYear is 0-based: 5 gives "06" and 11 gives "12".
		keyboard.month = (monthOfYear < 9 ? "0" : "") + (monthOfYear + 1);
		// 2031 gives "31", but 2005 gives "5", with no leading zero.
		keyboard.yearShort = (year % 1000) + "";
		expiryView.setText(keyboard.month + "/" + keyboard.yearShort);
		int id = PluginUtils.getResourceId(keyboard.activity, "drawable",
				"brinetec_keyboard_pw_bg0");
		// Puts the normal background back.
		keyboard.validBgLayout.setBackgroundResource(id);
	}
}
