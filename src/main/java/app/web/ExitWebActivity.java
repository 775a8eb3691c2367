/*
 * Top-level web activity that exits on a double back press and only loads its page once
 * permissions allow. loadIntent loads only when Log2.checkPermissions returns true. Otherwise
 * loading waits for onRequestPermissionsResult, which reloads once every result is granted and
 * else shows a message whose confirm action ends the app. Request code 3 in onActivityResult also
 * triggers a reload.
 */
package app.web;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.Toast;

import app.config.Config;
import app.log.Log2;

public abstract class ExitWebActivity extends WebActivity {

	public long lastBackPress;

	public ExitWebActivity() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// For request 3 the result code and data are ignored, and the page is reloaded from the
		// activity's original intent.
		if (requestCode == 3) {
			onNewIntent(this.getIntent());
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// This override replaces WebActivity.onKeyDown for back presses, so the handleBack
			// hook is not consulted here.
			if (webView.canGoBack() && !PageWebClient.isAboutBlank(webClient.lastUrl)) {
				webView.goBack();
				return true;
			}

			// a second back press within 5 seconds exits
			long timeDiff = System.currentTimeMillis() - lastBackPress;
			// lastBackPress starts at 0, so the first press always shows the toast. A press at t
			// and then at t+3000 ms exits; a press at t+6000 ms shows the toast again and restarts
			// the timer.
			if (timeDiff > 5000L) { 
				String[] messages = {"\u518D\u6309\u4E00\u6B21\u9000\u51FA\u7A0B\u5E8F", "Press one more time to exit"};
				String message = messages[Config.languageIndex];
				Toast.makeText(getApplicationContext(), 
						message, Toast.LENGTH_SHORT).show();
				lastBackPress = System.currentTimeMillis();

			} else {
				finish();
			}

			// Back is always consumed here, so the system never finishes the activity by itself.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void loadIntent() {
		if (Log2.checkPermissions(this))
			super.loadIntent();
			
	}
	
	public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		String message;
		ExitAction exitAction;
		int i = 0;

		switch (requestCode) {
		// Requests 1 and 2 differ only in their message and ExitAction flag; both reload only when
		// every result is granted.
		case 1:
			if (grantResults.length >= 1) {
				int len = grantResults.length;
				// Counts the leading grants: {GRANTED, DENIED} stops at 1, which is below 2, so
				// the message is shown. An empty result array also counts as refusal.
				while (i < len && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					i++;
				}
				if (i >= len) {
					this.onNewIntent(this.getIntent());
					return;
				}
			}
			String msgCn = "\u8BE5\u5E94\u7528\u9700\u8981\u5B58\u50A8\u7684\u8BFB\u5199\u6743\u9650\uFF0C" +
					"\u8BF7\u91CD\u65B0\u6253\u5F00\u5E94\u7528\u6388\u4E88\u6743\u9650\uFF0C" +
					"\u6216\u8005\u91CD\u88C5\u5E94\u7528\u540E\u6388\u4E88\u3002";
			String msgEng = "The app requires read and write permissions of the storage. " +
					"Please reopen the app to grant these permissions, or reinstall to grant.";
			message = new String[]{msgCn, msgEng}[Config.languageIndex];
			exitAction = new ExitAction(this, 0);
			break;
		case 2:
			if (grantResults.length >= 1) {
				int len = grantResults.length;
				while (i < len && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					i++;
				}
				if (i >= len) {
					this.onNewIntent(this.getIntent());
					return;
				}
			}
			String msgCn2 = "\u8BE5\u5E94\u7528\u9700\u8981\u8FD9\u4E9B\u6743\u9650\uFF0C" +
					"\u8BF7\u91CD\u65B0\u6253\u5F00\u5E94\u7528\u6388\u4E88\u6743\u9650\uFF0C" +
					"\u6216\u8005\u91CD\u88C5\u5E94\u7528\u540E\u6388\u4E88\u3002";
			String msgEng2 = "The app requires these permissions. " +
					"Please reopen the app to grant these permissions, or reinstall to grant.";
			message = new String[]{msgCn2, msgEng2}[Config.languageIndex];
			exitAction = new ExitAction(this, 1);
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		// Both refusal cases end here, with a dialog whose confirm action exits the app.
		AppUtils.showMessage(this, message, exitAction);
	}
}
