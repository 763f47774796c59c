/*
 * A text button that counts down in whole seconds. start saves the caption, disables the button
 * and begins a CountDownTimer of totalTime milliseconds, which must be set beforehand with
 * setTotalTime. When the timer finishes, the caption comes back and the button is enabled again.
 */
package com.valletix.appteacher.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down in seconds after start(), disabled until the end, then shows its text again.
 */
public class TimingButton extends TextView {
    private long totalTime;
    private CharSequence normalText;

    public TimingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public void start() {
        // normalText holds the caption that onFinish puts back.
        normalText = getText();
        setEnabled(false);
        new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounding up shows 60s when 59,400 ms are left, and 1s during the final second.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                setText(normalText);
                setEnabled(true);
            }
        }.start();
    }
}
