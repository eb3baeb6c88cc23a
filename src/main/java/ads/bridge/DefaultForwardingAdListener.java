/*
 * A ForwardingAdListener subclass that adds no behaviour and passes kind, target and listener
 * straight to the parent.
 */
package ads.bridge;

public final class DefaultForwardingAdListener extends ForwardingAdListener {

    public DefaultForwardingAdListener(int kind, Object target, Object listener) {
        super(kind, target, listener);
    }
}
