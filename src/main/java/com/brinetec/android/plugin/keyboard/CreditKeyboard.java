/*
 * Shows a full-screen popup number pad for entering a card CVN together with an expiry selector.
 * show2 first stores the bridge and callback name in static fields, then inflates the layout and
 * builds the keyboard. The constructor wires the cancel, expiry, password-field and confirm
 * listeners and labels the digit keys in random order. Those listeners read and write this
 * object's package-visible fields: the digit and delete listeners edit passwordField's text, and
 * the confirm listener reads it together with month, yearShort and sessionKey. The static fields
 * are shared by every instance, so each show2 call changes the callback target for all keyboards.
 */
package com.brinetec.android.plugin.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brinetec.android.plugin.BrinetecPluginLoadingActivity;
import com.brinetec.android.plugin.PluginUtils;
import com.brinetec.android.plugin.bridge.JsBridge;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public final class CreditKeyboard extends PopupWindow {
	/**
	 * The confirm listener reads bridge and callbackName through the class rather than through an
	 * instance.
	 */
	static JsBridge bridge;
	static String callbackName;
	/**
	 * Every constructor sets resources and packageName from its activity, and all lookups of views
	 * by name go through them.
	 */
	static Resources resources;
	static String packageName;
	private int initialized;
	/**
	 * sessionKey is appended after the CVN payload before encryption, and month is placed in front
	 * of yearShort in that payload.
	 */
	String sessionKey,month;
	KeyboardOwner keyboardOwner;
	/**
	 * Set after a short-CVN tip turns the password area red, and cleared by the next digit press
	 * once the normal background is back.
	 */
	boolean needsBgReset;

	private View contentView;
	Button passwordField;
	private Button confirmButton;
	LinearLayout passwordLayout,validBgLayout;
	/**
	 * cvnLength is the minimum CVN length checked on confirm, and maxLength caps how many digits
	 * the digit keys will append.
	 */
	int cvnLength,maxLength;
	String yearShort;
	
	
	/**
	 * Ten consecutive years starting at the current one share indexes with yearSuffixes, for
	 * example 2024 gives labels "2024年" to "2033年" and suffixes 24 to 33.
	 */
	private String[] yearNames;
	/**
	 * monthNames and monthNumbers are parallel arrays: index i is month i+1, so index 2 pairs "三月"
	 * with "03".
	 */
	private String[] monthNames = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };
	private String[] monthNumbers = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };
	private int[] yearSuffixes = new int[10];
	BrinetecPluginLoadingActivity activity;
	
	Calendar calendar;
	private OnClickListener digitListener;

	private CreditKeyboard(BrinetecPluginLoadingActivity activity, View contentView, int minCvnLength, int maxCvnLength, String sessionKey) {
		// The popup fills the whole window, and the false argument makes it not focusable.
		super(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		this.initialized = 0;
		this.activity = activity;
		this.digitListener = new DigitClickListener(this);
		resources = activity.getResources();
		packageName = this.activity.getPackageName();
		this.contentView = contentView;
		this.sessionKey = sessionKey;
		this.initialized = 1;
		maxLength = 0;
		cvnLength = 0;
		this.maxLength = maxCvnLength;
		this.cvnLength = minCvnLength;
		
		int year = Calendar.getInstance().get(Calendar.YEAR);
		this.yearNames = new String[10];
		// Year modulo 1000 as text, for example 2024 becomes "24"; no leading zero is added, so
		// 2005 becomes "5".
		this.yearShort = (year % 1000) + "";
		
		for (int i=0, j=year; i<10;j++,i++){
			yearSuffixes[i] = j%1000;
			yearNames[i] = j+"年";
		}
		
		// The digit keys need only contentView, resources and packageName, and all three are set
		// above this call.
		setupDigitKeys();
		contentView.findViewById(resources.getIdentifier(
				"brinetec_keyboardLayout", "id", packageName));
		
		int passwordLayoutId = PluginUtils.getResourceId(activity, "id", "brinetec_keyboard_editText");
		int validBgId = PluginUtils.getResourceId(activity, "id", "brinetec_ckb_vailbg");
		
		this.passwordLayout = (LinearLayout) contentView.findViewById(passwordLayoutId);
		this.validBgLayout = (LinearLayout) contentView.findViewById(validBgId);
		
		int cancel = PluginUtils.getResourceId(activity, "id", "brinetec_keyborad_cancel");
		// The cancel key is optional and gets its listener only when its identifier resolves to a
		// nonzero value.
		if (cancel != 0) {
			contentView.findViewById(cancel).setOnClickListener(new CancelClickListener(this));
		}
		
		// The expiry view opens the date setter on click, and the confirm listener receives the
		// same view to test whether a date has been chosen.
		final TextView expiryView = (TextView) contentView.findViewById(PluginUtils.getResourceId(activity, "id", "brinetec_ckb_vail"));
		final ExpiryDateSetter expirySetter = new ExpiryDateSetter(this,expiryView);
		expiryView.setOnClickListener(new ExpiryClickListener(this,expirySetter));

		// The typed digits are held in this button's text; the digit keys append to it and the
		// delete key trims it.
		this.passwordField = ((Button) contentView.findViewById(resources
				.getIdentifier("brinetec_keyboard_password",
						"id", packageName)));
		this.passwordField.setTextColor(Color.BLACK);
		this.passwordField.setOnClickListener(new PasswordClickListener(this));

		this.confirmButton = ((Button) contentView.findViewById(resources
				.getIdentifier("brinetec_confirm_keyboard", "id",
						packageName)));
		this.confirmButton.setOnClickListener(new ConfirmClickListener(this,expiryView));
	}

	public static CreditKeyboard show2(
			BrinetecPluginLoadingActivity activity, View anchor, String name,
			JsBridge bridge, int minCvnLength, int maxCvnLength, String sessionKey) {
		// The statics are set before construction, so the listeners created by the constructor
		// already see this call's bridge and callback.
		CreditKeyboard.callbackName = name;
		CreditKeyboard.bridge = bridge;
		Resources activityResources = activity.getResources();
		
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View keyboardView = layoutInflater.inflate(activityResources
				.getIdentifier("brinetec_plugin_credit_keyboard",
						"layout", activity.getPackageName()), null);
		
		CreditKeyboard keyboard = new CreditKeyboard(activity, keyboardView, minCvnLength, maxCvnLength, sessionKey);
		
		keyboard.setBackgroundDrawable(new BitmapDrawable());
		keyboard.update();
		// The keyboard is anchored to the bottom of the window.
		keyboard.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		return keyboard;
	}

	private void setupDigitKeys() {
		this.contentView.findViewById(
				resources.getIdentifier("brinetec_digitBodyLayout",
						"id", packageName)).setVisibility(View.VISIBLE);

		Button clearButton = (Button) this.contentView.findViewById(resources
				.getIdentifier("brinetec_digit_clear", "id",
						packageName));

		clearButton.setOnClickListener(new DeleteClickListener(this));
		// Buttons are gathered in identifier order 0 to 9 only so they can be relabelled. The
		// shared digit listener appends a button's label, not its position, so the key in slot 0
		// may type any digit.
		List<Button> digitButtons = new ArrayList<Button>();
		int i = resources.getIdentifier("brinetec_digit_0", "id", packageName);
		Button digit_0 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_1", "id", packageName);
		Button digit_1 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_2", "id", packageName);
		Button digit_2 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_3", "id", packageName);
		Button digit_3 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_4", "id", packageName);
		Button digit_4 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_5", "id", packageName);
		Button digit_5 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_6", "id", packageName);
		Button digit_6 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_7", "id", packageName);
		Button digit_7 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_8", "id", packageName);
		Button digit_8 = (Button) this.contentView.findViewById(i);
		i = resources.getIdentifier("brinetec_digit_9", "id", packageName);
		Button digit_9 = (Button) this.contentView.findViewById(i);

		digitButtons.add(digit_0);
		digitButtons.add(digit_1);
		digitButtons.add(digit_2);
		digitButtons.add(digit_3);
		digitButtons.add(digit_4);
		digitButtons.add(digit_5);
		digitButtons.add(digit_6);
		digitButtons.add(digit_7);
		digitButtons.add(digit_8);
		digitButtons.add(digit_9);

		// digits holds each value from 0 to 9 exactly once, so every key gets a distinct label.
		int[] digits = shuffledDigits();
		for(int j=0;j<digitButtons.size();j++){
			Button button = digitButtons.get(j);
			button.setOnClickListener(this.digitListener);
			button.setText(String.valueOf(digits[j]));
		}
		digitButtons.clear();
	}

	/**
	 * Draws 0 to 9 without replacement: each step picks a random slot among the pool.length - i
	 * slots still unused, takes its value and moves the last unused value into that slot. With i =
	 * 0 and j = 3, shuffled[0] becomes 3 and pool[3] becomes 9, so the next draw picks from slots
	 * 0 to 8.
	 */
	private static int[] shuffledDigits() {
		int[] shuffled = new int[10];
		int[] pool = new int[10];
		
		// pool[0] keeps its default value 0, so the pool holds 0 to 9.
		pool[1] = 1;
		pool[2] = 2;
		pool[3] = 3;
		pool[4] = 4;
		pool[5] = 5;
		pool[6] = 6;
		pool[7] = 7;
		pool[8] = 8;
		pool[9] = 9;
		
		Random random = new Random();
		for (int i=0; i < pool.length; i++)  {
			int j = random.nextInt(pool.length - i);
			shuffled[i] = pool[j];
			pool[j] = pool[(-1 + (pool.length - i))];
		}
		return shuffled;
	}

	/**
	 * bg is a drawable name, applied to the password area only when it resolves and that layout
	 * exists; the toast is shown in every case.
	 */
	public final void showTip(String tip, String bg) {
		int backgroundId = PluginUtils.getResourceId(activity, "drawable", bg);
		if (backgroundId > 0 && this.passwordLayout != null) {
			this.passwordLayout.setBackgroundResource(backgroundId);
		}
		
		Toast.makeText(this.activity, tip, Toast.LENGTH_LONG).show();
	}
	
    @Override
    public final void dismiss()
    {
        super.dismiss();
    }
}
