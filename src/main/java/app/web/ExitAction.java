/*
 * Confirm action for the permission dialogs: whatever the flag, it finishes the activity and then
 * ends the process with System.exit(0).
 */
package app.web;


public final class ExitAction implements SessionListener {

	public final ExitWebActivity activity;
	public final int flag;

	public ExitAction(ExitWebActivity activity, int flag) {
		this.flag = flag;
		this.activity = activity;
	}

	public final void onConfirm() {
		switch (flag) {
		case 0:
			activity.finish();
			System.exit(0);
			break;

		default:
			activity.finish();
			System.exit(0);
			break;
		}
	}
}
