/*
 * Holds a value computed once on first read, where several threads may each run the initializer
 * but only the first result stored in field b is kept. getValue reads b and, while it still holds
 * the UNINITIALIZED_VALUE sentinel, invokes the initializer and tries to install the result by
 * compare-and-set through VALUE_UPDATER. The thread whose swap succeeds clears the initializer.
 * toString shows the value only once b is set.
 */
package app.lazy;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Lazy;
import kotlin.SafePublicationLazyImpl$Companion;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

public final
class SafePublicationLazy implements Lazy, Serializable
{
    public static final AtomicReferenceFieldUpdater VALUE_UPDATER;
    public volatile Function0 initializer;
    // Looked up by name through VALUE_UPDATER.
    @SuppressWarnings("FieldMayBeFinal")
    public volatile Object b = UNINITIALIZED_VALUE.INSTANCE;

    static {
        new SafePublicationLazyImpl$Companion(0);
        VALUE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
                SafePublicationLazy.class, Object.class, "b"
        );
    }

    @Override
    public final Object getValue() {
        Object currentValue = this.b;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (currentValue != uninitialized) {
            return currentValue;
        } else {
            Function0 initializerValue = this.initializer;
            if (initializerValue != null) {
                Object newValue = initializerValue.invoke();
                AtomicReferenceFieldUpdater updater = VALUE_UPDATER;
                do {
                    // A thread that loses the race leaves the loop once b is set and returns the
                    // other thread's value, discarding its own.
                    if (updater.compareAndSet(this, uninitialized, newValue)) {
                        this.initializer = null;
                        return newValue;
                    }
                } while (updater.get(this) == uninitialized);
            }
            // Reached after a lost race, or when the initializer was already cleared by the
            // winning thread; either way b then holds the stored value.
            return this.b;
        }
    }

    @Override
    public final String toString() {
        return this.b != UNINITIALIZED_VALUE.INSTANCE ?
                String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }
}
