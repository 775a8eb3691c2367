/*
 * Makes the layout's close button on the first run and reuses it on later runs. Every run installs
 * a fresh AdCloseListener bound to the layout and makes the button visible. The label comes from
 * BaseActivity.localized, given a two-language pair.
 */
package task;

import android.view.View;
import android.widget.Button;

import com.evrator.android.util.AdRelativeLayout;

import app.web.AdCloseListener;
import app.web.BaseActivity;

/**
 * Shows the ad slot's close button, made on first use.
 */
public final class CloseDelayTask implements Runnable {
    public final AdRelativeLayout layout;
    public final int kind;

    public CloseDelayTask(AdRelativeLayout layout, int kind) {
        this.layout = layout;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (layout.closeButton == null) {
            layout.closeButton = new Button(layout.getContext());
            layout.closeButton.setText(BaseActivity.localized("关闭", "Close"));
            layout.addView(layout.closeButton);
        }
        layout.closeButton.setOnClickListener(new AdCloseListener(layout));
        layout.closeButton.setVisibility(View.VISIBLE);
    }
}
