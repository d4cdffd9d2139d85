/*
 * Shows a newly registered username and password in a dialog styled MyDialog and forwards taps on
 * its three buttons to a ClickListenerInterface. The constructor only stores the values; onCreate
 * builds the layout and wires the buttons when the dialog is first shown. The caller must set a
 * listener with setClicklistener, or taps do nothing. The dialog never dismisses itself, so
 * closing it is up to the listener.
 */
package com.fendevio.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

/**
 * 注册成功弹窗：显示账号和密码，可进入游戏、不再提示或去绑定手机。
 */
public class RegisterDialog extends Dialog implements View.OnClickListener {
    private Activity context;
    private String username;
    private String password;
    private TextView dialog_btn_enter, dialog_btn_nolonger, dialog_btn_bind;
    private ClickListenerInterface clickListenerInterface;

    /**
     * @param type 1：账号注册（调用方只用这一种，弹窗内容相同）
     */
    public RegisterDialog(Activity context, String username, String password, int type) {
        // The dialog theme is looked up by name in the host app's resources.
        super(context, MResource.getIdByName(context, "style", "MyDialog"));
        this.context = context;
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist only after setContentView, so onClick cannot fire before onCreate has
        // run.
        setContentView(MResource.getIdByName(context, "layout", "wancms_register_dialog"));
        TextView dialog_tv_count = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_tv_count"));
        TextView dialog_tv_pwd = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_tv_pwd"));
        dialog_tv_count.setText("账号：" + username);
        dialog_tv_pwd.setText("密码：" + password);
        dialog_btn_enter = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_btn_enter"));
        dialog_btn_nolonger = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_btn_nolonger"));
        dialog_btn_bind = (TextView) findViewById(MResource.getIdByName(context, "id", "dialog_btn_bind"));
        dialog_btn_enter.setOnClickListener(this);
        dialog_btn_nolonger.setOnClickListener(this);
        dialog_btn_bind.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener, a tap is ignored and the dialog stays open.
        if (clickListenerInterface == null) {
            return;
        }
        // Buttons are told apart by the view ids read in onCreate. A tap on any other view does
        // nothing.
        if (v.getId() == dialog_btn_enter.getId()) {
            clickListenerInterface.doCancel();
        } else if (v.getId() == dialog_btn_nolonger.getId()) {
            clickListenerInterface.doConfirm();
        } else if (v.getId() == dialog_btn_bind.getId()) {
            clickListenerInterface.doBind();
        }
    }

    public void setClicklistener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    public interface ClickListenerInterface {
        /** 进入游戏 **/
        void doCancel();

        /** 不再提示，进入游戏 **/
        void doConfirm();

        /** 去绑定手机 **/
        void doBind();
    }
}
