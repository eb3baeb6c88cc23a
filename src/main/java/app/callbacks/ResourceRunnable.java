/*
 * Runnable that passes its stored rb target to a static rb method chosen by mode: 0 calls rb.b,
 * and any other value calls rb.c.
 */
package app.callbacks;

import com.inmobi.media.rb;

public final class ResourceRunnable implements Runnable {
    public final rb target;
    public final int mode;

    public ResourceRunnable(rb target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                rb.b(target);
                break;
            }

            default: {
                rb.c(target);
                break;
            }
        }
    }
}
