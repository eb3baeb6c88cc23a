/*
 * Wraps Pool so that offer and poll each run while holding the one lock object, which makes
 * concurrent callers on the same pool take turns.
 */
package util2;

public final class SynchronizedPool extends Pool {
    public final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public final boolean offer(Object instance) {
        Object monitor = this.lock;
        synchronized(monitor) {
            return super.offer(instance);
        }
    }

    @Override
    public final Object poll() {
        Object monitor = this.lock;
        synchronized(monitor) {
            return super.poll();
        }
    }
}
