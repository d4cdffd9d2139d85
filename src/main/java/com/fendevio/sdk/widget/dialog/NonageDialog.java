/*
 * Holds only a single-method callback interface, submit, and has no dialog behaviour of its own.
 */
package com.fendevio.sdk.widget.dialog;

/**
 * 未成年人防沉迷提示弹窗；SDK 只用到它的确认回调 RealNameListener（MainShareDialog、MainWebView）。
 */
public class NonageDialog {

    public interface RealNameListener {
        void submit();
    }
}
