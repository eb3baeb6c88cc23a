/*
 * Class with no fields or methods beyond one shared INSTANCE.
 */
package http2.connection;

public final class Holder {
    public static final Holder INSTANCE = new Holder();
}
