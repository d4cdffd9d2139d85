package com.fendevio.sdk.widget.dialog;

import android.view.View;
import android.widget.TextView;

import com.fendevio.sdk.ui.FloatDialogFragment;

/**
 * 未成年人防沉迷提示弹窗，只能点击确定关闭。
 */
public class NonageDialog extends FloatDialogFragment {
    private RealNameListener listener;

    public interface RealNameListener {
        void submit();
    }

    public void setConfirmListener(RealNameListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getLayoutName() {
        return "dialog_nonage";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);
        TextView submit = (TextView) find(view, "nonage_tv_submit");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.submit();
                }
            }
        });
    }
}
