/*
 * Builds the title bar in code from three text views placed at the left, the center and the right
 * of a RelativeLayout. The left view reads as a back button and forwards taps to a listener that
 * is set from outside. The right view only shows text. The bar starts in the dark style, and
 * setLight switches the background and all three text colors together.
 */
package com.valletix.appteacher.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar: back button, title and right text. Light is white text over what lies beneath,
 * dark is dark text on white.
 */
public class CTitleView extends RelativeLayout {
    private final TextView backView;
    private final TextView titleView;
    private final TextView rightView;
    /**
     * Stays null until setOnBackClickListener is called, so taps before then do nothing.
     */
    private OnBackClickListener onBackClickListener;

    public interface OnBackClickListener {
        void onBackClick();
    }

    public CTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // All three views fill the bar's height and center their text, so they stay vertically
        // aligned at any bar height.
        backView = addText(ALIGN_PARENT_LEFT);
        titleView = addText(CENTER_IN_PARENT);
        rightView = addText(ALIGN_PARENT_RIGHT);
        backView.setText("返回");
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets the bar work without a listener. BaseActivity sets one that
                // calls onBackPressed.
                if (onBackClickListener != null) {
                    onBackClickListener.onBackClick();
                }
            }
        });
        // Starts dark: a white background with text in #333333.
        setLight(false);
    }

    private TextView addText(int rule) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(16);
        // Converts 12dp of side padding to pixels. On a screen with density 3 that is 36 pixels,
        // and the cast truncates any fraction.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // rule is a RelativeLayout verb such as ALIGN_PARENT_LEFT. CENTER_IN_PARENT keeps the
        // title centered whatever widths the side texts have.
        params.addRule(rule);
        addView(textView, params);
        return textView;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightText(String text) {
        rightView.setText(text);
    }

    public void setLight(boolean light) {
        setBackgroundColor(light ? Color.TRANSPARENT : Color.WHITE);
        int color = light ? Color.WHITE : Color.parseColor("#333333");
        backView.setTextColor(color);
        titleView.setTextColor(color);
        rightView.setTextColor(color);
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
    }
}
