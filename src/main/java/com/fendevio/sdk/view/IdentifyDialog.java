/*
 * A dialog with a name field, an identity field and two buttons. onCreate inflates the layout and
 * gives each view its own ClickListener instance. Confirm passes both fields' text to doBind, and
 * cancel calls doCancel on the interface set through setClicklistener, which must happen before
 * either button is pressed.
 */
package com.fendevio.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.fendevio.sdk.util.MResource;

public class IdentifyDialog extends AlertDialog {
	private Context context;
	private EditText et_name, et_identify;
	private Button btn_cancel, btn_in;
	private int type = 1;

	public IdentifyDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View content_view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "wancms_indentify"), null);
		setContentView(content_view);
		et_name = (EditText) content_view.findViewById(MResource.getIdByName(context, "id", "et_username"));
		et_name.setOnClickListener(new ClickListener());
		et_identify = (EditText) content_view.findViewById(MResource.getIdByName(context, "id", "et_identify"));
		btn_cancel = (Button) content_view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
		btn_cancel.setOnClickListener(new ClickListener());
		btn_in = (Button) content_view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
		btn_in.setOnClickListener(new ClickListener());
	}

	private class ClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each click compares the view id against resource ids looked up by name; a click on
			// the name field matches neither id and does nothing.
			int id = v.getId();
			if (id == MResource.getIdByName(context, "id", "btn_in")) {
				clickListenerInterface.doBind(et_name.getText().toString(), et_identify.getText().toString());
			}
			if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
				clickListenerInterface.doCancel();
			}
		}
	};

	/**
	 * 设置按钮监听接口
	 * 
	 * @param clickListenerInterface
	 */
	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		public void doBind(String realName, String id);

		public void doCancel();
	}

	/**
	 * show the keyboard
	 */
	public void showKeyboard() {
		// et_name is null until onCreate has run, so this only has an effect after the dialog is
		// shown.
		if (et_name != null) {
			// et_name需要setFocusable(true);
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			((InputMethodManager) et_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_name, 0);
		}
	}
}
