/*
 * TextView that, whichever constructor creates it, disables extra font padding and then passes
 * itself to ProjectBookletApp.setTypeface.
 */
package teldevel.com.booklet.ui.views;

import teldevel.com.booklet.ProjectBookletApp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ATextView extends TextView {

    public ATextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without font padding, no extra space is reserved above and below the glyphs, so the
        // view's bounds sit closer to its lines of text.
        setIncludeFontPadding(false);

        ProjectBookletApp.setTypeface(this);
    }

    public ATextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIncludeFontPadding(false);

        ProjectBookletApp.setTypeface(this);
    }

    public ATextView(final Context context) {
        super(context);
        setIncludeFontPadding(false);

        ProjectBookletApp.setTypeface(this);
    }
}
