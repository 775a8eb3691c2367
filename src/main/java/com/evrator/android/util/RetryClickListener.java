/*
 * Forwards a retry-button click to the FailLoadingView it belongs to.
 */
package com.evrator.android.util;

import android.view.View;

/**
 * The retry button of a FailLoadingView: hands the click on to the view itself, whose click
 * listener the host sets to load the page again.
 */
public class RetryClickListener implements View.OnClickListener {
    private final FailLoadingView view;

    public RetryClickListener(FailLoadingView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // performClick runs the view's own click listener, so retry and a tap on the view share
        // one action.
        view.performClick();
    }
}
