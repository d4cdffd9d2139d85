/*
 * Shows one text in a dialog with a single button that closes it. settext stores the text and
 * onCreate copies it into the view, so text set after the dialog was first created does not
 * appear.
 */
package com.fendevio.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.util.MResource;

/**
 * 礼包码复制成功后显示礼包的使用说明。
 */
public class GiftDIalog extends Dialog {
    private Activity activity;
    /**
     * Starts empty, and settext turns null into an empty string, so setText never receives null.
     */
    private String text = "";

    public GiftDIalog(Activity activity) {
        super(activity, MResource.getIdByName(activity, "style", "MyDialog"));
        this.activity = activity;
    }

    /**
     * 设置使用说明，需在 show 之前调用
     */
    public void settext(String text) {
        this.text = text == null ? "" : text;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(activity, "layout", "dialog_gift_get"));
        TextView gift_text = (TextView) findViewById(MResource.getIdByName(activity, "id", "gift_text"));
        gift_text.setText(text);
        findViewById(MResource.getIdByName(activity, "id", "dialog_sure")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sure button only closes the dialog; it reports nothing back.
                dismiss();
            }
        });
    }
}
