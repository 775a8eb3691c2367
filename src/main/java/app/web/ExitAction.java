package app.web;

import android.app.Activity;

public final class ExitAction implements SessionListener {

	public final ExitWebActivity activity;
	public final int flag;

	public ExitAction(ExitWebActivity exitwebactivity, int i) {
		flag = i;
		activity = exitwebactivity;
	}

	public final void onConfirm() {
		switch (flag) {
		case 0:
			Activity activity1 = activity;
			activity1.finish();
			System.exit(0);
			break;

		default:
			Activity activity2 = activity;
			activity2.finish();
			System.exit(0);
			break;
		}
	}
}
