/*
 * Base class for the SDK's dialog fragments. Subclasses name a layout and wire its views; this
 * class inflates the layout by resource name and then calls initView with the result. The window
 * gets no title in onCreateDialog and a transparent background in onStart.
 */
package com.fendevio.sdk.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.fendevio.sdk.util.MResource;

/**
 * SDK 弹窗的基类：无标题、透明背景，内容布局由子类给出。
 */
public abstract class FloatDialogFragment extends DialogFragment {

    /** 弹窗布局名 **/
    protected abstract String getLayoutName();

    /** 布局加载后查找控件、设置点击事件 **/
    protected abstract void initView(View view);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is set, and DialogFragment sets the
        // content after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", getLayoutName()), container, false);
        // Called before the view is returned, so subclasses may start work here that touches their
        // views.
        initView(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Done in onStart because the dialog and its window exist by then.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 关闭弹窗；弹窗未显示时不做任何事。
     */
    public void dismissDialog() {
        if (isAdded()) {
            // Allows state loss, so closing from an async callback after state has been saved does
            // not throw.
            dismissAllowingStateLoss();
        }
    }

    /**
     * 按 id 名称查找控件
     */
    protected View find(View view, String idName) {
        return view.findViewById(MResource.getIdByName(getActivity(), "id", idName));
    }
}
