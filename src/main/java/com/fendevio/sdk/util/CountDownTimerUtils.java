/*
 * Drives a verification-code button with a countdown. While the timer runs, each tick locks the
 * button and shows the remaining seconds with the first two characters in red. When time runs out,
 * the button is unlocked with retry text. Colors come from ids that MResource returns for names
 * under the "color" type. The caller must call start(), inherited from CountDownTimer.
 */
package com.fendevio.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * 倒计时工具
 *
 */
public class CountDownTimerUtils extends CountDownTimer {
    private Button mbtn;
    private Context ctx;

    /**
     * 构造方法，在调用的activity传过上下文，需要修改的button，总的倒计时时长，相隔时长
     *
     * @param ctx                当前控制上下文
     * @param mbtn               需要修改的button
     * @param millisInFuture     总的倒计时时长
     * @param countDownInterval  两次倒计时之间的时间偏移量
     */
    public CountDownTimerUtils(Context ctx, Button mbtn, long millisInFuture,
                               long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.ctx = ctx;
        this.mbtn = mbtn;
    }

    @Override
    public void onFinish() {
        // Re-enables the button once the countdown ends, reversing the lock applied by onTick.
        mbtn.setText("重新获取");
        mbtn.setClickable(true);
        mbtn.setBackgroundResource(MResource.getIdByName(ctx, "color", "gray4"));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mbtn.setClickable(false);
        // Integer division truncates the value, so 59500 ms left displays as 59 seconds.
        mbtn.setText("剩余"+millisUntilFinished / 1000 + "秒");
        mbtn.setBackgroundResource(MResource.getIdByName(ctx, "color", "btn_identifycode_gray"));
        // The plain text set just above is read back so a span can be laid over it.
        SpannableString span = new SpannableString(mbtn.getText().toString());
        int red = ctx.getResources().getColor(MResource.getIdByName(ctx, "color", "red"));
        // Range 0 to 2 covers only the first two characters, the label before the number.
        span.setSpan(new ForegroundColorSpan(red), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mbtn.setText(span);
    }

}
