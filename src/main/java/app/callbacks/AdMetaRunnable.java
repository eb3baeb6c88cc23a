/*
 * Runnable that hands a stored q9 and AdMetaInfo pair to one of two static q9 methods, chosen by
 * the mode fixed at construction: 0 calls q9.C, and any other value calls q9.z.
 */
package app.callbacks;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.media.q9;

public final class AdMetaRunnable implements Runnable {
    public final q9 owner;
    public final AdMetaInfo info;
    public final int mode;

    public AdMetaRunnable(q9 owner, AdMetaInfo info, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                q9.C(owner, info);
                break;
            }

            default: {
                q9.z(owner, info);
                break;
            }
        }
    }
}
