/*
 * An action-bar activity base that reports every pause and resume to StatService, the same way
 * StatActivity does.
 */
package com.evrator.android.util;

import android.support.v7.app.ActionBarActivity;

import com.baidu.mobstat.StatService;

public class UtilActivity extends ActionBarActivity {

	@Override
	protected void onPause() {
		super.onPause();
		
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        StatService.onResume(this);
	}
}
