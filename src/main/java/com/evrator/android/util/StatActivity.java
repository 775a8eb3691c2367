/*
 * A base activity that reports each pause and resume to StatService after the framework's own
 * handling, so time spent on each screen is counted.
 */
package com.evrator.android.util;

import android.support.v7.app.ActionBarActivity;

import com.baidu.mobstat.StatService;

public class StatActivity extends ActionBarActivity {
    @Override
    public void onPause() {
        super.onPause();

        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        StatService.onResume(this);
    }
}
