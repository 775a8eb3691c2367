/*
 * Stand-in for the support library's ActionBarActivity, which is not rebuilt here: a platform
 * Activity whose action bar only sets the title and whose fragment manager is the platform's.
 */
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

public class ActionBarActivity extends Activity {
    /**
     * Never null and new on each call; the support library's bar can be null.
     */
    public ActionBar getSupportActionBar() {
        return new ActionBar(this);
    }

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }

    /** The support action bar; setTitle(title) sets the activity's title. */
    public static final class ActionBar {
        private final Activity activity;

        ActionBar(Activity activity) {
            this.activity = activity;
        }

        public void setTitle(CharSequence title) {
            activity.setTitle(title);
        }
    }
}
