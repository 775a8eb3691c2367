/*
 * A compound error panel that inflates a layout holding an image, three text lines and a retry
 * button, fills itself with that layout, and styles every part from drawable and colour resources.
 * The constructor must find the child views before applyTheme runs, because applyTheme writes to
 * all of them. Retry clicks go to a RetryClickListener that receives this view.
 */
package com.evrator.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FailLoadingView extends RelativeLayout {
    private LinearLayout container;
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private Button retryButton;
    Context context;

    public FailLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root parameters, so explicit
        // match-parent parameters are given when it is added.
        LinearLayout layout = (LinearLayout) mInflater.inflate(LayoutRes.fail_loading, null);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container = layout;
        container.setVisibility(View.VISIBLE);
        // These lookups search the child that was just added, so they only work after the addView
        // call above.
        imageView = findViewById(IdRes.fail_image);
        titleView = findViewById(IdRes.fail_title);
        subtitleView = findViewById(IdRes.fail_subtitle);
        messageView = findViewById(IdRes.fail_message);
        retryButton = findViewById(IdRes.fail_retry);
        bindListeners(context);
        applyTheme();
    }

    private void bindListeners(Context context) {
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * Takes a colour resource id, not a colour value, and returns the resolved colour.
     */
    public int resolveColor(int color) {
        return getResources().getColor(color);
    }

    /**
     * Public so callers can apply the styling again. Each call overwrites the background, the
     * image and every text colour.
     */
    public void applyTheme() {
        container.setBackgroundDrawable(getResources().getDrawable(DrawableRes.background));
        imageView.setImageDrawable(getResources().getDrawable(DrawableRes.image));
        titleView.setTextColor(resolveColor(ColorRes.text));
        subtitleView.setTextColor(resolveColor(ColorRes.text));
        messageView.setTextColor(resolveColor(ColorRes.text));
        retryButton.setTextColor(resolveColor(ColorRes.accent));
    }
}
