/*
 * Runs a resend countdown on a TextView: each tick disables it and shows the whole seconds left,
 * and finishing re-enables it with the end text, taken from a string resource or a fixed default.
 */
package com.ixretec.company.viewtool;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountTimer extends CountDownTimer {

    private TextView btn;
    private String endText;
    // 总时间，倒计时时间
    public static final int TIME_COUNT = 91000;

    public MyCountTimer(long millisInFuture, long countDownInterval, TextView btn, int endStrRid) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endText = btn.getContext().getString(endStrRid);
    }

    public MyCountTimer(TextView btn, int endStrRid) {
        // The first onTick comes right after start with just under 91000 ms left, which shows as
        // "90s".
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endText = btn.getContext().getString(endStrRid);
    }

    public MyCountTimer(TextView btn) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endText = "重新获取";
    }


    @Override
    public void onFinish() {
        btn.setText(endText);
        btn.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        // Integer division truncates, so 4500 ms left shows as "4s".
        btn.setText(millisUntilFinished / 1000 + "s后点击重发");
    }

    /**
     * The two colour arguments are not used; this acts like the single-argument constructor.
     */
    public MyCountTimer(TextView tv_varify, int normalColor, int timingColor) {
        this(tv_varify);
    }
}
