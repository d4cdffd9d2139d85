package com.brinetec.android.plugin.keyboard;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * Bottom popup that collects a card CVN on shuffled digit keys with an expiry picker; its state is
 * static, so only the latest shown keyboard is served.
 */
public final class CreditKeyboard extends PopupWindow {
	static JsBridge bridge;
	static String callbackName;
	static Resources resources;
	static String packageName;
	private int initialized;
	String sessionKey,month;
	KeyboardOwner keyboardOwner;
	boolean needsBgReset;

	private View contentView;
	Button passwordField;
	private Button confirmButton;
	LinearLayout passwordLayout,validBgLayout;
	/**
	 * cvnLength is the minimum CVN length enforced on confirm; maxLength caps the typed digits.
	 */
	int cvnLength,maxLength;
	String yearShort;
	
	
	private String[] yearNames;
	private String[] monthNames = { "一月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "十一月", "十二月" };
	private String[] monthNumbers = { "01", "02", "03", "04", "05", "06", "07",
			"08", "09", "10", "11", "12" };
	private int[] yearSuffixes = new int[10];
	BrinetecPluginLoadingActivity activity;
	
	Calendar calendar;
	private OnClickListener digitListener;

	private CreditKeyboard(BrinetecPluginLoadingActivity paramControlActivity, View paramView, int paramInt1, int paramInt2, String sessionKey) {
		super(paramView, -1, -1, false);
		this.initialized = 0;
		this.activity = paramControlActivity;
		this.digitListener = new DigitClickListener(this);
		resources = paramControlActivity.getResources();
		packageName = this.activity.getPackageName();
		this.contentView = paramView;
		this.sessionKey = sessionKey;
		this.initialized = 1;
		maxLength = 0;
		cvnLength = 0;
		this.maxLength = paramInt2;
		this.cvnLength = paramInt1;
		
		int year = Calendar.getInstance().get(Calendar.YEAR);
		this.yearNames = new String[10];
		// Year modulo 1000, giving 3 digits for years 2000 to 2099, for example 2024 becomes
		// "24"... in fact "24" is 2024 % 1000 = 24, so only two digits show when the hundreds
		// digit is zero.
		this.yearShort = (year % 1000) + "";
		
		// Offers ten years from the current one; yearSuffixes uses the same modulo as yearShort.
		for (int i=0, j=year; i<10;j++,i++){
			yearSuffixes[i] = j%1000;
			yearNames[i] = j+"年";
		}
		
		// Must run after contentView and packageName are set, since it looks up views through
		// them.
		setupDigitKeys();
		paramView.findViewById(resources.getIdentifier(
				"brinetec_keyboardLayout", "id", packageName));
		
		int b = PluginUtils.getResourceId(activity, "id", "brinetec_keyboard_editText");
		int bg = PluginUtils.getResourceId(activity, "id", "brinetec_ckb_vailbg");
		
		this.passwordLayout = (LinearLayout) paramView.findViewById(b);
		this.validBgLayout = (LinearLayout) paramView.findViewById(bg);
		
		int cancel = PluginUtils.getResourceId(activity, "id", "brinetec_keyborad_cancel");
		// getResourceId returns 0 when the id is missing, so the cancel button is optional.
		if (cancel != 0) {
			paramView.findViewById(cancel).setOnClickListener(new CancelClickListener(this));
		}
		
		final TextView ckb_vail = (TextView) paramView.findViewById(PluginUtils.getResourceId(activity, "id", "brinetec_ckb_vail"));
		final ExpiryDateSetter expirySetter = new ExpiryDateSetter(this,ckb_vail);
		ckb_vail.setOnClickListener(new ExpiryClickListener(this,expirySetter));

		this.passwordField = ((Button) paramView.findViewById(resources
				.getIdentifier("brinetec_keyboard_password",
						"id", packageName)));
		// An opaque black text color in ARGB.
		this.passwordField.setTextColor(-16777216);
		this.passwordField.setOnClickListener(new PasswordClickListener(this));

		this.confirmButton = ((Button) paramView.findViewById(resources
				.getIdentifier("brinetec_confirm_keyboard", "id",
						packageName)));
		this.confirmButton.setOnClickListener(new ConfirmClickListener(this,ckb_vail));
	}

	public static CreditKeyboard show2(
			BrinetecPluginLoadingActivity activity, View paramView, String name,
			JsBridge bridge, int paramInt1, int paramInt2, String sessionKey) {
		CreditKeyboard.callbackName = name;
		CreditKeyboard.bridge = bridge;
		Resources localResources = activity.getResources();
		
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService("layout_inflater");
		View localView = layoutInflater.inflate(localResources
				.getIdentifier("brinetec_plugin_credit_keyboard",
						"layout", activity.getPackageName()), null);
		
		CreditKeyboard localControlPopupWindow = new CreditKeyboard(activity, localView, paramInt1, paramInt2, sessionKey);
		
		localControlPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		localControlPopupWindow.update();
		// Gravity 80 is Gravity.BOTTOM, so the keyboard is anchored to the bottom of the window.
		localControlPopupWindow.showAtLocation(paramView, 80, 0, 0);
		return localControlPopupWindow;
	}

	private void setupDigitKeys() {
		this.contentView.findViewById(
				resources.getIdentifier("brinetec_digitBodyLayout",
						"id", packageName)).setVisibility(0);

		Button localButton = (Button) this.contentView.findViewById(resources
				.getIdentifier("brinetec_digit_clear", "id",
						packageName));

		localButton.setOnClickListener(new DeleteClickListener(this));
		List localArrayList = new ArrayList();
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

		localArrayList.add(digit_0);
		localArrayList.add(digit_1);
		localArrayList.add(digit_2);
		localArrayList.add(digit_3);
		localArrayList.add(digit_4);
		localArrayList.add(digit_5);
		localArrayList.add(digit_6);
		localArrayList.add(digit_7);
		localArrayList.add(digit_8);
		localArrayList.add(digit_9);

		// Digits are shuffled each time so the on-screen key positions do not match a fixed
		// layout.
		int[] digits = shuffledDigits();
		for(int j=0;j<localArrayList.size();j++){
			Button button = (Button) localArrayList.get(j);
			button.setOnClickListener(this.digitListener);
			button.setText(String.valueOf(digits[j]));
		}
		localArrayList.clear();
	}

	/**
	 * Draws without replacement from 0 to 9, so each digit appears exactly once; index 0 stays at
	 * its default value 0.
	 */
	private static int[] shuffledDigits() {
		int[] arrayOfInt1 = new int[10];
		int[] arrayOfInt2 = new int[10];
		
		arrayOfInt2[1] = 1;
		arrayOfInt2[2] = 2;
		arrayOfInt2[3] = 3;
		arrayOfInt2[4] = 4;
		arrayOfInt2[5] = 5;
		arrayOfInt2[6] = 6;
		arrayOfInt2[7] = 7;
		arrayOfInt2[8] = 8;
		arrayOfInt2[9] = 9;
		
		Random localRandom = new Random();
		for (int i=0; i < arrayOfInt2.length; i++)  {
			// Chooses among the still-unused slots, from 0 to length-i-1.
			int j = localRandom.nextInt(arrayOfInt2.length - i);
			arrayOfInt1[i] = arrayOfInt2[j];
			// Moves the last unused value into the slot just taken, shrinking the pool by one.
			arrayOfInt2[j] = arrayOfInt2[(-1 + (arrayOfInt2.length - i))];
		}
		return arrayOfInt1;
	}

	public final void showTip(String tip, String bg) {
		int backgroundId = PluginUtils.getResourceId(activity, "drawable", bg);
		// Only changes the background when the drawable exists and the layout was found.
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
