package app.web;

import android.content.Intent;

public final class ActionTask implements Runnable {
	public final int flag;
	public final WebActivity activity;

	public ActionTask(WebActivity webactivity, int i) {
		flag = i;
		activity = webactivity;
	}

	public final void run() {
		switch (flag) {
		case 0:
			activity.loadPage();
			break;

		default:
			Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
			activity.startActivity(intent);
			break;
		}
	}
}
