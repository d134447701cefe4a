// Stand-in for the form validation library's BaseValidator, written for this app: not the original library.
package eu.inmite.android.lib.validations.form.validators;

import java.lang.annotation.Annotation;

/**
 * A check named by @Custom (data is the field's text) or @Joined (data is the texts of the
 * listed views).
 *
 * @param <T> String for @Custom, String[] for @Joined.
 */
public abstract class BaseValidator<T> {

    /**
     * @param annotation The annotation that named this validator.
     * @param data The text or texts to check.
     * @return Whether the data passes.
     */
    public abstract boolean validate(Annotation annotation, T data);
}
