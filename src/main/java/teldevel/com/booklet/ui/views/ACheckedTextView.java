/*
 * CheckedTextView whose three constructors each turn off extra font padding and then pass the view
 * to ProjectBookletApp.setTypeface, the same steps the other text views in this package take.
 */
package teldevel.com.booklet.ui.views;

import teldevel.com.booklet.ProjectBookletApp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class ACheckedTextView extends CheckedTextView {

    public ACheckedTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);
        // This runs after super so that the view is fully built before the typeface helper
        // receives it.
        ProjectBookletApp.setTypeface(this);
    }

    public ACheckedTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIncludeFontPadding(false);
        ProjectBookletApp.setTypeface(this);
    }

    public ACheckedTextView(final Context context) {
        super(context);
        setIncludeFontPadding(false);
        ProjectBookletApp.setTypeface(this);
    }
}
