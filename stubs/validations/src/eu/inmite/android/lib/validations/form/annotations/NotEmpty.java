// Stand-in for the form validation library's @NotEmpty, written for this app: not the original library.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated text view must hold some non-blank text.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {
    /** String resource shown when the check fails. */
    int messageId();

    /** Position among the target's checks; lower runs first. */
    int order();
}
