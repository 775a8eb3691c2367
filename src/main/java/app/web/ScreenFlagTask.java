package app.web;

import android.view.Window;

public final class ScreenFlagTask implements Runnable {
	public final int flag;
	public final BaseActivity activity;

	public ScreenFlagTask(BaseActivity baseactivity, int i) {
		flag = i;
		activity = baseactivity;
	}

	public final void run() {
		switch (flag) {
		case 0:
			Window window = activity.getWindow();
			window.addFlags(128);
			break;

		default:
			Window window1 = activity.getWindow();
			window1.clearFlags(128);
			break;
		}
	}

}
