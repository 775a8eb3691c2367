/*
 * Hosts one fragment whose class name arrives in the launching intent's extras, placed in a
 * container of the base layout. onCreate picks the window style from the extras, then either keeps
 * the fragment that the fragment manager restored or creates a new one by reflection, handing it
 * all the extras as arguments. The held fragment then gets the first chance at each key press
 * through onKeyDown.
 */
package com.evrator.android.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import app.log.Log2;

/**
 * Base activity which loads a fragment
 *
 */
public class BaseActivity extends StatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate because the title feature and the theme must be
        // set before the window content is created. With no extras, neither is applied.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.getBoolean("no_title", false)) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                setTheme(StyleRes.theme);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.base);

        // Check that the layout has the fragment container
        if (findViewById(IdRes.fragment_container) != null) {

            // However, if we're being restored from a previous state,
            // then we only take back the restored fragment and should return or else
            // we could end up with overlapping fragments.
            if (savedInstanceState != null) {
                // Only the reference is recovered here, because the fragment manager has already
                // re-added the fragment. Adding another one would stack two fragments in the
                // container.
                fragment = (Fragment) getSupportFragmentManager().findFragmentById(IdRes.fragment_container);
                return;
            }

            // Create an instance of the fragment class named in the extras
            if (b != null) {
                try {
                    String fragmentType = b.getString("fragment");
                    if (fragmentType != null) {
                        // The named class needs a public no-argument constructor. A bad name or a
                        // failed cast lands in the catch, which only logs, so the container stays
                        // empty.
                        fragment = (Fragment) Class.forName(fragmentType).newInstance();

                        // Pass the Intent's extras to the fragment as arguments
                        fragment.setArguments(b);

                        // Add the fragment to the fragment container
                        getSupportFragmentManager().beginTransaction()
                                .add(IdRes.fragment_container, fragment).commit();
                    }
                } catch (Exception e) {
                    Log2.error(TAG, e);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superResult = true;
        if (fragment != null) {
            if (fragment instanceof KeyEventHandler) {
                // A handler that returns true consumes the key: superResult turns false and the
                // method returns true with no default handling. For example, a fragment that
                // handles BACK keeps the activity open.
                superResult = !((KeyEventHandler) fragment).onKeyDown(keyCode, event);
            }
        }
        if (superResult) {
            // Menu keys that no fragment handled are swallowed here rather than passed on to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
