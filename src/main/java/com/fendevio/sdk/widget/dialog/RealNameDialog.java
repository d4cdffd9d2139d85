/*
 * Collects a real name and an ID number and passes them, trimmed, to a RealNameListener's submit.
 * The dialog stays open after submit. Back and outside taps never close it; only the cancel icon
 * does, and the icon then calls the listener's cancel. When the isForce argument is "1", the icon
 * is hidden and the prompt names the legal rule, so the only way out is for the listener to
 * dismiss the dialog.
 */
package com.fendevio.sdk.widget.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevio.sdk.ui.FloatDialogFragment;

/**
 * 实名认证弹窗。参数 "isForce" 为 "1" 时必须认证：不能取消。
 * 提交的姓名、身份证号交给监听者去认证，认证成功后由监听者关闭弹窗。
 */
public class RealNameDialog extends FloatDialogFragment {
    private RealNameListener listener;

    public interface RealNameListener {
        void submit(String name, String idcard);

        void cancel();
    }

    public void setConfirmListener(RealNameListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getLayoutName() {
        return "dialog_real_name";
    }

    @Override
    protected void initView(View view) {
        Bundle args = getArguments();
        // Missing arguments, or any value other than the string "1", mean the dialog is not
        // forced.
        boolean isForce = args != null && "1".equals(args.getString("isForce"));
        // This applies in both modes, so in the optional mode the cancel icon is the only way to
        // leave.
        setCancelable(false);
        final EditText etName = (EditText) find(view, "real_name_et_name");
        final EditText etId = (EditText) find(view, "real_name_et_id");
        TextView tvPrompt = (TextView) find(view, "real_name_tv_prompt");
        TextView tvSubmit = (TextView) find(view, "real_name_tv_submit");
        ImageView ivCancel = (ImageView) find(view, "real_name_iv_cancel");
        if (isForce) {
            tvPrompt.setText("根据国家相关规定，游戏用户需进行实名认证，认证后方可进入游戏");
            ivCancel.setVisibility(View.GONE);
        }
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String idcard = etId.getText().toString().trim();
                // The checks run in order and stop at the first gap: an empty name shows its toast
                // before the ID number is looked at. Input that is only spaces counts as empty
                // after trim.
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(getActivity(), "请填写真实姓名", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(idcard)) {
                    Toast.makeText(getActivity(), "请填写身份证号", Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    listener.submit(name, idcard);
                }
            }
        });
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first and then reports cancel; the dialog closes even when no listener is
                // set.
                dismissDialog();
                if (listener != null) {
                    listener.cancel();
                }
            }
        });
    }
}
