/*
 * Completes a TaskCompletionSource from a Status and PendingIntent delivered through zzl's zzb
 * callback, passing both with the task source to TaskUtil.Ɋ. The constructor fixes the variant and
 * the source, and the variant alone picks the form in which the intent reaches the task.
 */
package fido.tasks;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.TaskUtil;
import com.google.android.gms.internal.fido.zzi;
import com.google.android.gms.internal.fido.zzl;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * Same dispatch as StatusIntentTaskCallback, but built on zzl.
 */
public final class IntentTaskCallback extends zzl {
    /**
     * Final and set once, so a given instance takes the same branch on every call.
     */
    public final int variant;
    public final TaskCompletionSource taskSource;
    public IntentTaskCallback(int variant, TaskCompletionSource taskCompletionSource) {
        super();
        this.variant = variant;
        this.taskSource = taskCompletionSource;
    }
    @Override
    public final void zzb(Status status, PendingIntent pendingIntent) {
        // Only variants 0 and 1 deliver the raw PendingIntent. Every other value delivers it
        // wrapped in zzi.
        switch (this.variant) {
            case 0:
                TaskUtil.Ɋ(status, pendingIntent, this.taskSource);
                break;
            case 1:
                TaskUtil.Ɋ(status, pendingIntent, this.taskSource);
                break;
            case 2:
                // Each call builds a new zzi around the intent, even for the same PendingIntent.
                TaskUtil.Ɋ(status, new zzi(pendingIntent), this.taskSource);
                break;
            default:
                TaskUtil.Ɋ(status, new zzi(pendingIntent), this.taskSource);
                break;
        }
    }
}
