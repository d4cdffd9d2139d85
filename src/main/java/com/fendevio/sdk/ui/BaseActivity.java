/*
 * Gives SDK activities two helpers. The first is a stack of Views where the top view is always the
 * content view: pushing shows a new view, and popping goes back to the one below or closes the
 * activity. The second is a runtime permission request that reports to a PermissionListener; on
 * API 23 and above the missing permissions are requested, and onRequestPermissionsResult reports
 * on grant or denial later.
 */
package com.fendevio.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.fendevio.sdk.domain.PermissionListener;
import com.fendevio.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {
	/**
	 * The top element is the view currently set as content; lower entries are the screens that
	 * popViewFromStack goes back to.
	 */
	protected Stack<View> mStackView = new Stack<View>();
	private Activity mContext;
	private static final int PERMISSION_REQUESTCODE = 100;
	private PermissionListener mListener;
	private static Boolean isHasAlertPermission=true;

	public BaseActivity() {
		super();
		mContext = this;
	}

	@SuppressWarnings("deprecation")
	public Boolean isTop() {
		if (mStackView.size() > 1) {
			return false;
		} else
			return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUESTCODE:
				if (grantResults.length > 0) {
					List<String> deniedPermissions = new ArrayList<String>();
					for (int i = 0;i<grantResults.length;i++) {
						int grantResult = grantResults[i];
						String permission = permissions[i];
						if (grantResult != PackageManager.PERMISSION_GRANTED) {
							deniedPermissions.add(permission);
						}
					}
					if (deniedPermissions.isEmpty()) {
						mListener.onGranted();
					} else {
						mListener.onDenied(deniedPermissions);
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * At least one view is kept. With a single view or an empty stack the activity finishes
	 * instead of showing an empty screen.
	 */
	protected void popViewFromStack() {
		if (mStackView.size() > 1) {
			mStackView.pop().clearFocus();
			View viewExposed = mStackView.peek();
			this.setContentView(viewExposed);
			viewExposed.requestFocus();
		} else {
			this.finish();
		}
	}

	protected void pushView2Stack(View view) {
		if (mStackView.size() > 0)
			mStackView.peek().clearFocus();
		mStackView.push(view);
		this.setContentView(view);
		view.requestFocus();
	}

	/**
	 * 申请权限
	 * @param permissions
	 * @param listener
	 */
	public int requestRunPermission(String[] permissions, PermissionListener listener) {
		mListener = listener;
		List<String> permissionList = new ArrayList<String>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(permission);
					Logger.msg(permission);
				}
			}
			if (!permissionList.isEmpty()) {
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), PERMISSION_REQUESTCODE);
			} else {
				Logger.msg("check全部成功");
				mListener.onGranted();
			}
			return 1;
		}
		return 0;
	}
}
