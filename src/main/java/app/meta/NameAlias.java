package app.meta;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks the annotated API element available using the name denoted by {@link #value}.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NameAlias {
    /**
     * Read reflectively at runtime; alternate names default to none.
     */
    String value();
    String[] alternate() default {};
}
