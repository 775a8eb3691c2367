package app.web;

import android.content.DialogInterface;

import app.font.MessageDialog;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
	public final MessageDialog layoutView;

	public DialogConfirmListener(MessageDialog messagedialog) {
		layoutView = messagedialog;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		SessionListener sessionlistener = (SessionListener) layoutView.sessionListener;
		if (sessionlistener != null) {
			sessionlistener.onConfirm();
		}
	}
}
