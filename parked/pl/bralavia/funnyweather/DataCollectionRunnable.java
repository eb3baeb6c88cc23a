/*
 * Acts on target according to kind. Kinds 0 and 1 both pass booleanParam to a Callback target. Any
 * other kind treats target as a zzjk and stores booleanParam as its host's z flag. It then logs
 * when the value was already set or disagrees with d(), and calls N() either way.
 */
package pl.bralavia.funnyweather;

import com.google.android.gms.measurement.internal.zzgi;
import com.google.android.gms.measurement.internal.zzhw;
import com.google.android.gms.measurement.internal.zzjk;

public final class DataCollectionRunnable implements Runnable {
    public final int kind;
    public final boolean booleanParam;

    /**
     * Arguments arrive as target, flag, kind, so callers must pass kind last.
     */
    public DataCollectionRunnable(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.booleanParam = z;
    }

    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Object func = this.target;
                ((Callback) func).onResult(this.booleanParam);
                return;
            }
            case 1: {
                Object func = this.target;
                ((Callback) func).onResult(this.booleanParam);
                return;
            }
            default: {
                zzjk scope = (zzjk) this.target;
                boolean wasEnabled = ((zzhw) scope.Ɋ).d();
                zzhw host = (zzhw) scope.Ɋ;
                Boolean previous = host.z;
                // A null z counts as false, so with z null and booleanParam true no already-set
                // message is logged.
                boolean previouslySet = previous != null && host.z;
                ((zzhw) scope.Ɋ).z = this.booleanParam;
                if (previouslySet == this.booleanParam) {
                    zzgi zzgiVar = ((zzhw) scope.Ɋ).h;
                    zzhw.c(zzgiVar);
                    Boolean valueOf = this.booleanParam;
                    zzgiVar.m.b("Default data collection state already set to", valueOf);
                }
                // Returns early without the mismatch log only when d() changed and now equals the
                // new z; in every other case the log below runs, and N() is called on both paths.
                if (((zzhw) scope.Ɋ).d() != wasEnabled) {
                    boolean nowEnabled = ((zzhw) scope.Ɋ).d();
                    zzhw current = (zzhw) scope.Ɋ;
                    if (nowEnabled == (current.z != null && current.z)) {
                        scope.N();
                        return;
                    }
                }
                zzgi zzgiVar = ((zzhw) scope.Ɋ).h;
                zzhw.c(zzgiVar);
                Boolean requested = this.booleanParam;
                Boolean actual = wasEnabled;
                zzgiVar.j.Ɋ(requested, "Default data collection is different than actual status", actual);
                scope.N();
                return;
            }
        }
    }
}
