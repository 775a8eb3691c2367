/*
 * Runnable that turns keep-screen-on on (flag 0) or off (any other flag) for the activity's
 * window. BaseActivity posts it with runOnUiThread, since window flags are changed on the UI
 * thread.
 */
package app.web;

import android.view.WindowManager;

public final class ScreenFlagTask implements Runnable {
	public final int flag;
	public final BaseActivity activity;

	public ScreenFlagTask(BaseActivity activity, int flag) {
		this.flag = flag;
		this.activity = activity;
	}

	public final void run() {
		switch (flag) {
		case 0:
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;

		default:
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
	}

}
