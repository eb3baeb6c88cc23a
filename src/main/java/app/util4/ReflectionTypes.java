/*
 * Static helpers returning common Class objects for reflection, plus a replaceable global error
 * handler used by reportError.
 */
package app.util4;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.function.Consumer;

public abstract class ReflectionTypes {
  public static Class<?> getIntClass() {
    return int.class;
  }
  public static Class<?> getObjectClass() {
    return Object.class;
  }
  public static Class<?> getObjectArrayClass() {
    return Object[].class;
  }
  public static Class<?> getStringClass() {
    return String.class;
  }
  public static Class<?> getByteArrayClass() {
    return byte[].class;
  }
  public static Class<?> getMethodClass() {
    return Method.class;
  }


  public static volatile Consumer<Throwable> errorHandler = null;
  public static void reportError(Throwable jFine) {
    // Read once into a local so a concurrent change to the volatile field can't slip between the
    // null check and the call.
    Consumer<Throwable> handler = errorHandler;
    if(handler == null) Log.wtf("pl.bralavia.commons.ErrorReporting", "defaultHandler: ", jFine);
    else                handler.accept(jFine);
  }
}
