/*
 * When a field value is null, throws the factory's exception built from a NullPointerException
 * reading, for example, Field 'name' is null.
 */
package app.util3

import java.util.function.Function

object FieldChecks {

    inline fun requireField(
        field: Any?,
        name: String,
        factory: Function<Throwable, Throwable>,
    ) {
        field ?: run {
            throw factory.apply(
                NullPointerException(
                    "Field ${'\''}$name" +
                            "${'\''}" + " is null"
                )
            )
        }
    }
}
