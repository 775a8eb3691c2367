/*
 * Holds an ad view and its close button, and each time the layout's height changes to more than 10
 * pixels it schedules a CloseDelayTask for itself one second later, unless closing was turned off
 * through setAllowClose.
 */
package com.evrator.android.util;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import task.CloseDelayTask;

public class AdRelativeLayout extends RelativeLayout {

    public static final int DEFAULT_MODE = 0;
    public RelativeLayout adContainer;
    public View adView;
    public Button closeButton;
    public boolean allowClose = true;

    public AdRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With allowClose false this returns before super.onSizeChanged, so neither the superclass
        // nor the delayed task sees the change.
        if (!allowClose) {
            return;
        }
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 10) {
            // A new Handler is made per call and binds to the calling thread's looper, so every
            // qualifying resize posts another task.
            Handler ha = new Handler();
            // 在1秒后调用
            ha.postDelayed(new CloseDelayTask(this, 6), 1000);
        }
    }

    public void setAllowClose(boolean allow) {
        this.allowClose = allow;
    }
}
