/*
 * Accepts int values one at a time; andThen rejects a null second consumer before passing both
 * consumers to a new s.
 */
package j$.util.function;

import java.util.Objects;

public interface IntConsumer {
    void accept(int value);

    default IntConsumer andThen(IntConsumer intConsumer) {
        Objects.requireNonNull(intConsumer);
        return new s(this, intConsumer);
    }
}
