/*
 * EditText subclass whose three constructors only forward to the superclass; unlike its sibling
 * views, it neither disables font padding nor calls ProjectBookletApp.setTypeface.
 */
package teldevel.com.booklet.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AEditText extends EditText {

    public AEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AEditText(Context context) {
        super(context);
    }
}
