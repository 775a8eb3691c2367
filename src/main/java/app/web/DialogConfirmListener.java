/*
 * Dialog button listener that forwards any click to the MessageDialog's session listener, ignoring
 * which button was pressed. With no listener set, the click does nothing.
 */
package app.web;

import android.content.DialogInterface;

import app.font.MessageDialog;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
	public final MessageDialog dialog;

	public DialogConfirmListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		SessionListener sessionlistener = dialog.sessionListener;
		if (sessionlistener != null) {
			sessionlistener.onConfirm();
		}
	}
}
