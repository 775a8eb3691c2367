/*
 * Runs one piece of remote-browser work when called through ConnectionListener, picking the work
 * by kind.
 */
package app.filebrowser;

import com.alibaba.fastjson.JSONObject;

import java.io.Closeable;
import java.io.IOException;

import app.log.Log2;
import app.task.ConnectionListener;

/**
 * Background work of the remote browser: kind 10 lists the folder value and hands the page the
 * result, kind 11 closes the session value.
 */
public final class BrowserTask implements ConnectionListener {
    public final FileBrowserBridge activity;
    public final Object value;
    public final int kind;

    public BrowserTask(FileBrowserBridge activity, Object value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void call() {
        // Every kind other than 10 takes the default branch, so for those kinds value must be a
        // Closeable.
        switch (kind) {
            case 10:
                JSONObject json = activity.buildJson((String) value);
                String key;
                // stashArguments runs under the activity's monitor, so it is serialised with other
                // code that locks the same activity object.
                synchronized (activity) {
                    key = activity.stashArguments(json.toJSONString());
                }
                // The page gets only the key returned by the stash, not the JSON text itself; the
                // mask is hidden after that call.
                activity.callJs("open_dir_finish", key);
                activity.hideMask();
                break;
            default:
                try {
                    ((Closeable) value).close();
                } catch (IOException e) {
                    // A failing close is only logged, and the task still returns normally.
                    Log2.error("BrowserTask", e);
                }
                break;
        }
    }
}
