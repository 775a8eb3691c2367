/*
 * Runnable that, when run, either reloads the activity's page (flag 0) or opens the system
 * wireless settings screen (any other flag).
 */
package app.web;

import android.content.Intent;

public final class ActionTask implements Runnable {
	public final int flag;
	public final WebActivity activity;

	public ActionTask(WebActivity activity, int flag) {
		this.flag = flag;
		this.activity = activity;
	}

	public final void run() {
		switch (flag) {
		case 0:
			activity.loadPage();
			break;

		default:
			activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
			break;
		}
	}
}
