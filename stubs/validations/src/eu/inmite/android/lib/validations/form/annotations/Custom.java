// Stand-in for the form validation library's @Custom, written for this app: not the original library.
package eu.inmite.android.lib.validations.form.annotations;

import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated text view's text is checked by the named validator (a BaseValidator of String).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Custom {
    /** The validator class; it needs a public no-argument constructor. */
    Class<? extends BaseValidator> value();

    /** String resource shown when the check fails. */
    int messageId();

    /** Position among the target's checks; lower runs first. */
    int order();
}
