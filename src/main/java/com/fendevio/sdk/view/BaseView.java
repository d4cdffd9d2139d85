/*
 * Abstract base for click-listening views that hold an inflater and expose their content view.
 */
package com.fendevio.sdk.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView implements View.OnClickListener {

	/** View视图 **/
	protected View content_view;

	/**
	 * View子类需实现该方法
	 **/
	public abstract View getContentView();
	
	protected LayoutInflater inflater;
}
