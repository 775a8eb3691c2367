/*
 * Stand-in for the support library's Fragment, which is not rebuilt here: the platform Fragment.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
