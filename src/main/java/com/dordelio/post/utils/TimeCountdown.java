/*
 * CountDownTimer for a get-code button. Each tick makes button unclickable and writes the whole
 * seconds left into text, and the finish restores the label and makes button clickable again.
 */
package com.dordelio.post.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码的倒计时：计时中按钮不可点，显示剩余秒数，结束后可重新获取
 */
public class TimeCountdown extends CountDownTimer {

    private TextView button;
    private TextView text;

    public TimeCountdown(long millisInFuture, long countDownInterval, TextView button, TextView text) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.text = text;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division truncates, so 59,800 ms left shows 59.
        text.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        text.setText("重新获取");
        button.setClickable(true);
    }
}
