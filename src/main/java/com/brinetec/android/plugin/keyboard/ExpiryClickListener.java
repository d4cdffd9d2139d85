package com.brinetec.android.plugin.keyboard;

import android.app.DatePickerDialog;
import android.view.View;
import android.view.View.OnClickListener;

import java.util.Calendar;

/**
 * Tapping the expiry field opens a date picker at the expiry chosen last, or at today for the first
 * pick; the chosen date goes to the expiry setter.
 */
final class ExpiryClickListener implements OnClickListener {
	final CreditKeyboard keyboard;
	private final ExpiryDateSetter expirySetter;

	ExpiryClickListener(CreditKeyboard keyboard, ExpiryDateSetter expirySetter) {
		this.keyboard = keyboard;
		this.expirySetter = expirySetter;
	}

	public final void onClick(View view) {
		// Created on first use, so the first pick opens at today. Later picks reuse the calendar
		// that ExpiryDateSetter moved to the chosen date.
		if (keyboard.calendar == null) {
			keyboard.calendar = Calendar.getInstance();
		}
		// Calendar.MONTH and the picker both count months from 0, so the month passes through
		// unchanged.
		new DatePickerDialog(keyboard.activity, expirySetter,
				keyboard.calendar.get(Calendar.YEAR),
				keyboard.calendar.get(Calendar.MONTH),
				keyboard.calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
