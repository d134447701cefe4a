// Stand-in for the form validation library's SimpleErrorPopupCallback, written for this app: not the original library.
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.widget.TextView;

/**
 * Shows the failed check's message as the view's error popup and moves the focus there.
 */
public class SimpleErrorPopupCallback implements IValidationCallback {

    private final Context mContext;

    public SimpleErrorPopupCallback(Context context) {
        mContext = context;
    }

    @Override
    public void validationFailed(TextView view, int messageId) {
        view.setError(mContext.getString(messageId));
        view.requestFocus();
    }
}
