/*
 * A plain Activity base that reports every pause and resume to StatService after the framework's
 * handling.
 */
package com.evrator.android.util;

import android.app.Activity;

import com.baidu.mobstat.StatService;

public class StatSherlockFragmentActivity extends Activity {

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
