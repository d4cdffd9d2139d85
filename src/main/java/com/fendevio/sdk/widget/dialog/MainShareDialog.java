/*
 * Shows the dialog_main_share layout with confirm and cancel buttons. Confirm closes the dialog
 * and then calls the listener's submit; cancel only closes it.
 */
package com.fendevio.sdk.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.ui.FloatDialogFragment;

/**
 * 分享需要盒子 App：未安装时询问是否前往下载，确定后交给监听者打开下载页。
 */
public class MainShareDialog extends FloatDialogFragment {
    /**
     * The one-method NonageDialog.RealNameListener is used here as a plain confirm callback. It
     * may stay null, in which case confirm just closes the dialog.
     */
    private NonageDialog.RealNameListener listener;

    public void setConfirmListener(NonageDialog.RealNameListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getLayoutName() {
        return "dialog_main_share";
    }

    @Override
    protected void initView(View view) {
        TextView sure = (TextView) find(view, "dialog_sure");
        TextView cancel = (TextView) find(view, "dialog_cancel");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and it is dismissed whether or
                // not a listener is set.
                dismissDialog();
                if (listener != null) {
                    listener.submit();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }
}
