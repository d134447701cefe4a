// Stand-in for the form validation library's FormValidator, written for this app: not the original library.
package eu.inmite.android.lib.validations.form;

import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.annotations.Joined;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.IValidationCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Checks the text view fields of a form object that carry @NotEmpty, @Custom or @Joined.
 */
public class FormValidator {

    /**
     * Runs the target's checks by their order attribute (fields with the same order in the order
     * they are declared), stops at the first failure and hands it to the callback.
     *
     * @param target The form, usually the activity that declares the annotated fields.
     * @param callback Told about the failed check.
     * @return true when every check passes, false after the first failure.
     */
    public static boolean validate(Object target, IValidationCallback callback) {
        for (Check check : collectChecks(target)) {
            TextView view = viewOf(target, check.field);
            if (!passes(target, view, check.annotation)) {
                callback.validationFailed(view, messageIdOf(check.annotation));
                return false;
            }
        }
        return true;
    }

    private static List<Check> collectChecks(Object target) {
        List<Check> checks = new ArrayList<>();
        for (Field field : target.getClass().getDeclaredFields()) {
            for (Annotation annotation : field.getAnnotations()) {
                if (annotation instanceof NotEmpty || annotation instanceof Custom
                        || annotation instanceof Joined) {
                    checks.add(new Check(field, annotation, checks.size()));
                }
            }
        }
        Collections.sort(checks, new Comparator<Check>() {
            @Override
            public int compare(Check a, Check b) {
                int byOrder = compareInts(orderOf(a.annotation), orderOf(b.annotation));
                return byOrder != 0 ? byOrder : compareInts(a.position, b.position);
            }
        });
        return checks;
    }

    @SuppressWarnings("unchecked")
    private static boolean passes(Object target, TextView view, Annotation annotation) {
        if (annotation instanceof NotEmpty) {
            return !textOf(view).trim().isEmpty();
        }
        if (annotation instanceof Custom) {
            BaseValidator validator = newValidator(((Custom) annotation).value());
            return validator.validate(annotation, textOf(view));
        }
        Joined joined = (Joined) annotation;
        int[] ids = joined.value();
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View joinedView = findView(target, view, ids[i]);
            if (!(joinedView instanceof TextView)) {
                throw new IllegalStateException("@Joined names no text view with id " + ids[i]);
            }
            texts[i] = textOf((TextView) joinedView);
        }
        BaseValidator validator = newValidator(joined.validator());
        return validator.validate(annotation, texts);
    }

    private static TextView viewOf(Object target, Field field) {
        try {
            field.setAccessible(true);
            Object value = field.get(target);
            if (!(value instanceof TextView)) {
                throw new IllegalStateException("Field " + field.getName() + " holds no text view");
            }
            return (TextView) value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Looks the id up in the target activity, or else in the window of the annotated view.
     */
    private static View findView(Object target, TextView annotatedView, int id) {
        if (target instanceof Activity) {
            return ((Activity) target).findViewById(id);
        }
        return annotatedView.getRootView().findViewById(id);
    }

    private static String textOf(TextView view) {
        CharSequence text = view.getText();
        return text == null ? "" : text.toString();
    }

    private static BaseValidator newValidator(Class<? extends BaseValidator> type) {
        try {
            Constructor<? extends BaseValidator> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create validator " + type.getName(), e);
        }
    }

    private static int orderOf(Annotation annotation) {
        if (annotation instanceof NotEmpty) {
            return ((NotEmpty) annotation).order();
        }
        if (annotation instanceof Custom) {
            return ((Custom) annotation).order();
        }
        return ((Joined) annotation).order();
    }

    private static int messageIdOf(Annotation annotation) {
        if (annotation instanceof NotEmpty) {
            return ((NotEmpty) annotation).messageId();
        }
        if (annotation instanceof Custom) {
            return ((Custom) annotation).messageId();
        }
        return ((Joined) annotation).messageId();
    }

    private static int compareInts(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** One annotation on one field, with the position it was found at. */
    private static class Check {
        final Field field;
        final Annotation annotation;
        final int position;

        Check(Field field, Annotation annotation, int position) {
            this.field = field;
            this.annotation = annotation;
            this.position = position;
        }
    }
}
