/*
 * Carries one TextView, fixed at construction and never replaced.
 */
package textview;

import android.widget.TextView;

public final class TextViewWrapper {
    public final TextView textView;

    public TextViewWrapper(TextView textView) {
        this.textView = textView;
    }
}
