/*
 * MessageResult implementation that holds a Function1 given at construction and declares no
 * methods of its own.
 */
package app.consent;

import kotlin.jvm.functions.Function1;

public final class FunctionCallback implements MessageResult {
    public final Function1 function;

    public FunctionCallback(Function1 function) {
        this.function = function;
    }

}
