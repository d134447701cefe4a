// Stand-in for the form validation library's callback type, written for this app: not the original library.
package eu.inmite.android.lib.validations.form.callback;

import android.widget.TextView;

/**
 * Told about the first check of a form that fails.
 */
public interface IValidationCallback {

    /**
     * @param view The view whose annotation failed.
     * @param messageId The annotation's message string resource.
     */
    void validationFailed(TextView view, int messageId);
}
