/*
 * Asks whether to hide the floating ball. The hide button clears two service flags, removes the
 * ball's window and shows a toast; a click on either button closes the dialog. Views are looked up
 * by resource name in onCreate, so onClick depends on onCreate having run.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.WancmsSDKAppService;
import com.fendevio.sdk.floatwindow.FloatWindowManager;
import com.fendevio.sdk.util.MResource;

/**
 * 隐藏悬浮球确认框：确定后悬浮球从游戏窗口移除，重新登录后再显示。
 */
public class FloatGoneDialog extends Dialog implements View.OnClickListener {
    private Activity activity;
    private TextView float_dialog_hide;
    private TextView float_dialog_cancel;

    public FloatGoneDialog(Activity activity) {
        // The dialog style is also looked up by name at runtime.
        super(activity, MResource.getIdByName(activity, "style", "MyDialog"));
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(activity, "layout", "dialog_float_gone"));
        float_dialog_hide = (TextView) findViewById(MResource.getIdByName(activity, "id", "float_dialog_hide"));
        float_dialog_cancel = (TextView) findViewById(MResource.getIdByName(activity, "id", "float_dialog_cancel"));
        float_dialog_hide.setOnClickListener(this);
        float_dialog_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons, so they are told apart by id; cancel only reaches
        // dismiss below.
        if (v.getId() == float_dialog_hide.getId()) {
            // 登录时 isopenfloat 会重新置为 true
            WancmsSDKAppService.isopenfloat = false;
            WancmsSDKAppService.noclosefloat = false;
            // Removes the ball from the game window now; the flags above govern what happens
            // afterwards.
            FloatWindowManager.getInstance().dismissWindow();
            Toast.makeText(activity, "已隐藏悬浮球，重新登录后恢复显示", Toast.LENGTH_SHORT).show();
        }
        // Runs for both buttons.
        dismiss();
    }
}
