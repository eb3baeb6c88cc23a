/*
 * Runnable that calls one of three static u6_2 methods on the stored target, chosen by the mode
 * given at construction: 0 runs c, 1 runs a, and any other value runs b.
 */
package app.callbacks;

import com.inmobi.media.u6_2;

public final class DispatchRunnable3 implements Runnable {
    public final u6_2 target;
    public final int mode;

    public DispatchRunnable3(u6_2 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                u6_2.c(target);
                break;
            }

            case 1: {
                u6_2.a(target);
                break;
            }

            default: {
                u6_2.b(target);
                break;
            }
        }
    }
}
