/*
 * Runnable that hands its stored v9 target to a static v9 method: mode 0 calls v9.a, and any other
 * mode calls v9.b.
 */
package app.callbacks;

import com.inmobi.media.v9;

public final class TargetRunnable implements Runnable {
    public final v9 target;
    public final int mode;

    public TargetRunnable(v9 target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                v9.a(target);
                break;
            }

            default: {
                v9.b(target);
                break;
            }
        }
    }
}
