/*
 * Broadcast receiver whose behaviour is fixed by the kind given at construction.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrator.android.filemanager.FileManageMainActivity;

import app.config.Config;
import app.web.BaseActivity;

/**
 * Kind 2 stops the FTP server on a network change and shows the page anew; kind 3 follows the locale.
 */
public final class LocaleReceiver extends BroadcastReceiver {
    /**
     * For kind 2 this must be a FileManageMainActivity, since onReceive casts it on every
     * broadcast.
     */
    public final Context context;
    public final int kind;

    public LocaleReceiver(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context receiverContext, Intent intent) {
        switch (kind) {
            case 2:
                // Uses the context stored at construction, not the receiver context that Android
                // passes in.
                FileManageMainActivity activity = (FileManageMainActivity) context;
                // The server is stopped before the Wi-Fi check, so it ends up down in both
                // branches.
                activity.stopServer();
                if (!activity.app.isWifiConnected()) {
                    activity.callJs("error", BaseActivity.localized("需要先开启WLAN连接", "Please turn on WIFI first"));
                } else {
                    activity.reload();
                }
                break;
            default:
                // Every kind other than 2 lands here. Only the language "zh", in any letter case,
                // gives index 0; any other language, such as "en" or "fr", gives 1.
                String language = receiverContext.getResources().getConfiguration().locale.getLanguage();
                Config.languageIndex = "zh".equalsIgnoreCase(language) ? 0 : 1;
                break;
        }
    }
}
