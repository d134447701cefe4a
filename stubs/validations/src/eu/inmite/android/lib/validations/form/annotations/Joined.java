// Stand-in for the form validation library's @Joined, written for this app: not the original library.
package eu.inmite.android.lib.validations.form.annotations;

import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The texts of the text views with the given ids, in that order, are checked together by the
 * named validator (a BaseValidator of String[]). A failure is reported on the annotated view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Joined {
    /** Ids of the text views whose texts the validator receives. */
    int[] value();

    /** The validator class; it needs a public no-argument constructor. */
    Class<? extends BaseValidator> validator();

    /** String resource shown when the check fails. */
    int messageId();

    /** Position among the target's checks; lower runs first. */
    int order();
}
