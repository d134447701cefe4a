/*
 * Button built on the support-library AppCompatButton whose every constructor, after the
 * superclass has applied its attributes, turns off extra font padding and passes the button to
 * ProjectBookletApp.setTypeface.
 */
package teldevel.com.booklet.ui.views;

import teldevel.com.booklet.ProjectBookletApp;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class AAppCompatButton extends AppCompatButton {
    /**
     * This two-argument form is the one LayoutInflater calls when the button is declared in layout
     * XML.
     */
    public AAppCompatButton(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setIncludeFontPadding(false);

        ProjectBookletApp.setTypeface(this);
    }

    public AAppCompatButton(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setIncludeFontPadding(false);

        ProjectBookletApp.setTypeface(this);
    }

    public AAppCompatButton(final Context context) {
        super(context);
        setIncludeFontPadding(false);

        ProjectBookletApp.setTypeface(this);
    }
}
