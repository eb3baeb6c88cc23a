package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specifies that the annotated element is to be associated with the specified type adapter.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TypeAdapterBinding {
    /**
     * Runtime retention lets this be read reflectively; nullSafe defaults to true.
     */
    Class value();
    boolean nullSafe() default true;
}
